/*
 * Shows a task read from the task extra: its icon, owner name, time limit, and one row per check
 * item. Items are split by type into picture and text lists, which subclasses use for validation
 * and saving. Text rows copy every edit into the item's str field. When editing is on, picture
 * rows open an album-or-camera choice and record the tapped item and its image view for the result
 * handler. Closing the screen plays an exit animation.
 */
package com.velriria.letwee.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.velriria.letwee.R;
import com.velriria.letwee.net.volley.MyImageLoader;
import com.velriria.letwee.vo.CheckItem;
import com.velriria.letwee.vo.Task;
import com.velriria.letwee.vo.TaskDef;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ReadTaskActivity extends BaseActivity {

	/**
	 * init reads the definition and check items from this, so the screen needs it to be set.
	 */
	@Extra protected Task task;
	protected TaskDef taskDef;

	@ViewById protected ImageView icon;
	@ViewById protected TextView tvTitle;
	@ViewById protected TextView tvDescription;
	@ViewById protected TextView tvPeriod;
	@ViewById protected ViewGroup vgText;
	@ViewById protected ViewGroup vgPics;
	@ViewById protected ViewGroup layText;
	@ViewById protected ViewGroup layPics;

	/**
	 * Filled by layAddChilds and created in the constructor, so they are never null when read.
	 */
	protected ArrayList<CheckItem> itemsText;
	protected ArrayList<CheckItem> itemsPic;
	
	/**
	 * Set by a picture row's click before the picker opens. onActivityResult in the subclass
	 * writes the chosen image through these.
	 */
	protected CheckItem currentCheckItem;
	protected ImageView currentImageButton;
	
	/**
	 * When false, text fields cannot take focus and camera buttons are hidden. No code here
	 * changes it from true.
	 */
	protected boolean editEnable = true;
	
	@Click void vDetails(){
		toActivityTaskDetails(taskDef);
	}
	
	public ReadTaskActivity() {
		itemsText = new ArrayList<CheckItem>();
		itemsPic = new ArrayList<CheckItem>();
	}
	
	@AfterViews
	protected void init(){
		
		// Cached in a field so vDetails can pass it to the details screen.
		taskDef = task.getTaskDef();
		
		setIcon();
		
		tvDescription.setText(taskDef.getOwnerName());
		tvPeriod.setText(taskDef.getTimeLimit());
		
		layAddChilds();
		
	}
	
	private void setIcon(){
		setIconSize(icon);
		
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon,R.drawable.ic_launcher, R.drawable.ic_launcher);
		MyImageLoader.getImageLoader().get(task.getTaskDef().getIcon(), listener);
	}
	
	private void layAddChilds(){
		List<CheckItem> checkItems = task.getCheckItems();
		for(CheckItem item : checkItems){
			// Type "0" becomes a picture item, "1" a text item, and other types are not shown.
			if("0".equals(item.getType())){
				itemsPic.add(item);
			}
			if("1".equals(item.getType())){
				itemsText.add(item);
			}
		}
		
		layPicsAddChild(itemsPic);
		layTextAddChild(itemsText);
	}

	private void layTextAddChild(ArrayList<CheckItem> itemsText) {
		int sizeText = itemsText.size();
		if(sizeText==0){
			layText.setVisibility(View.GONE);
		}else{
			for(int i = 0;i<sizeText;i++){
				final CheckItem item  = itemsText.get(i);
				// Each text item gets an inflated input row whose EditText starts with the item's
				// stored content.
				View v = iLayInflater.inflate(R.layout.include_info_input, null);
				
				TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				tvTitle.setText(item.getTitle());
				
				EditText tvContent = (EditText) v.findViewById(R.id.tvContent);
				String content = item.getContent();
				tvContent.setText(content);
				tvContent.setBackgroundColor(Color.TRANSPARENT);
				tvContent.setTextSize(14);
				tvContent.setTextColor(Color.argb(255, 0, 0, 0));
				// Both callbacks copy the text into str. afterTextChanged runs last, so str ends
				// up holding the final edited text that validation checks.
				tvContent.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						item.setStr(s.toString());
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						item.setStr(s.toString());
					}
				});
				tvContent.setFocusable(editEnable);
				
				// Seeds str with the stored content, so an untouched field still counts as filled
				// during validation.
				item.setStr(content);
				
				// The last row hides its bottom divider, in both text and picture lists.
				if(i == sizeText-1)
					v.findViewById(R.id.lineBottom).setVisibility(View.GONE);

				vgText.addView(v);
			}

		}
	}

	private void layPicsAddChild(ArrayList<CheckItem> itemsPic) {
		final int sizePic = itemsPic.size();
		if(sizePic==0){
			layPics.setVisibility(View.GONE);
		}else{
			for(int i=0; i<sizePic; i++) {
				final CheckItem item = itemsPic.get(i);
				View v = iLayInflater.inflate(R.layout.include_upload_image, null);

				TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
				tvTitle.setText(item.getTitle());

				View camera = v.findViewById(R.id.camera);
				final ImageView ivUpload = (ImageView) v.findViewById(R.id.ivUpload);
				// An existing picture, held as a URL in content, is loaded into the row, with
				// select_picture used as the placeholder and error image.
				if(!TextUtils.isEmpty(item.getContent())){
					ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(ivUpload,R.drawable.select_picture, R.drawable.select_picture);
					MyImageLoader.getImageLoader().get(item.getContent(), imageListener);
					setIconSize(ivUpload);
				}
				
				if(editEnable)
					camera.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							currentCheckItem = item;
							currentImageButton = ivUpload;
							
							CharSequence[] items = {"相册", "相机"};
							new AlertDialog.Builder(activity).setTitle("选择图片来源")
									.setItems(items, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Choice 0 opens the gallery under reqAlbum; any other
											// choice opens ImageCaptureActivity_ under reqCamera.
											if (which == 0) {
												Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
												startActivityForResult(i, reqAlbum);
											} else {
												ImageCaptureActivity_.intent(activity).startForResult(reqCamera);
											}
										}

										protected void byAndroidCamera() {
											Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											startActivityForResult(intent, reqCamera);
										}
									}).create().show();
						}
					});
				else
					camera.setVisibility(View.INVISIBLE);
				
				if(i == sizePic-1)
					v.findViewById(R.id.lineBottom).setVisibility(View.GONE);

				vgPics.addView(v);
			}
		}
	}
	
	/**
	 * These request codes are matched in onActivityResult to tell a gallery pick from a camera
	 * capture.
	 */
	protected static int reqCamera = 2;
	protected static int reqAlbum = 1;
	
	@Override
	public void finish() {
		super.finish();
		
		// No enter animation is used, and the closing screen plays out_from_top.
		overridePendingTransition(0, R.anim.out_from_top);
	}
}
