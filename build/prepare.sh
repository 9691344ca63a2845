#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths, unpacks the
# ViewPagerIndicator apklib, makes R and the resource package with Debian's aapt, and writes
# Robolectric's test_config.properties.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar"
res_args=() pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  case "$name" in androidx.test.*) dest="$out/test-classes" ;; *) dest="$out/classes" ;; esac
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
vpi="$out/vpi"
if [ ! -e "$vpi/.done" ]; then
  rm -rf "$vpi" && mkdir -p "$vpi" && unzip -q -o "$out"/apklib/library-2.4.1.apklib -d "$vpi"
  rm -rf "$vpi/libs"
  # a private method of the same name is protected in android-all: rename it
  sed -i 's/hasDividerBeforeChildAt/vpiHasDividerBeforeChildAt/g' "$vpi"/src/com/viewpagerindicator/IcsLinearLayout.java
  touch "$vpi/.done"
fi
res_args+=(-S "$vpi/res")
pkgs+=(com.viewpagerindicator)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$top/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.velriria.letwee
PROPS
