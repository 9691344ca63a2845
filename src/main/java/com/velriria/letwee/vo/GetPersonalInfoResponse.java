/*
 * Reply to a personal info request; personalInfo stays null unless the reply sets it.
 */
package com.velriria.letwee.vo;

public class GetPersonalInfoResponse extends ServerResponse {

	private PersonalInfo personalInfo;

	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public void setPersonalInfo(PersonalInfo personalInfo) {
		this.personalInfo = personalInfo;
	}
}
