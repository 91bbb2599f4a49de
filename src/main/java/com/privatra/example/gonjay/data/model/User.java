/*
 * Models one user's profile, which Gson fills from JSON: either the user info string from
 * UserUtils or a built-in placeholder record. Gson also sets the private fields by reflection, so
 * they need no setters to be loaded. Getters turn the raw strings into display text, and some of
 * them substitute defaults for null values. validate and validate2 check the editable fields in a
 * fixed order and return the first error message that applies.
 */
package com.privatra.example.gonjay.data.model;

import com.google.gson.Gson;
import com.privatra.example.gonjay.utils.UserUtils;

public class User {
	private String userID;
	private int age;
	public String gender;
	/**
	 * Starts as "" rather than null, so an unset gender passes validate's null guard and then
	 * fails its gender check.
	 */
	private String genderStr = "";
	public String birthDate;
	/**
	 * Starts as "", so an unset nickname reaches validate's length check and gets the too-short
	 * message.
	 */
	public String nickName = "";
	public String loginName;
	public String plainPassword;
	public String residenceProvinceStr, residenceCityStr, heightStr, weightStr, bodyTypeStr;
	public String highestDegreeStr;
	public String relaStatusStr;
	public String avatarSrc;
	public String figureSrc;
	public String pics;
	public String dateAddrStr;
	public String location;
	public String monthSalaryStr;
	public String extcredits1; // 飞吻
	public String extcredits2; // 礼物
	public String attentioned; // 被关注次数
	public String friended; // 被加为好友次数

	private String shengXiao;
	private String shengXiaoStr;
	private String starTag;
	private String starTagStr;
	private int score;
	
	public String getEmpty(){
		// Fixed JSON for a placeholder user; Gson skips keys that have no matching field in this
		// class, such as realName or userType.
		return "{\"userID\":000,\"gender\":1,\"genderStr\":\"男\",\"birthDate\":\"1980-01-19\",\"age\":34,\"birthYear\":null,\"birthMonth\":null,\"birthDay\":null,\"realName\":null,\"nickName\":\"友情提示\",\"loginName\":\"user@mail.example\",\"avatarStatus\":0,\"shengXiao\":null,\"shengXiaoStr\":\"猴\",\"bloodType\":null,\"bloodTypeStr\":null,\"bodyType\":null,\"bodyTypeStr\":\"骨感\",\"starTag\":null,\"starTagStr\":\"摩羯座\",\"height\":null,\"heightStr\":\"150\",\"weight\":null,\"weightStr\":\"40\",\"relaStatus\":null,\"relaStatusStr\":\"未婚\",\"highestDegree\":null,\"highestDegreeStr\":\"初中\",\"monthSalary\":null,\"monthSalaryStr\":\"2000元以下\",\"vocation\":null,\"vocationStr\":null,\"hobby\":null,\"hobbyStr\":null,\"residenceProvince\":null,\"residenceProvinceStr\":\"联系人为空，赶快去加好友\",\"residenceCity\":null,\"residenceCityStr\":\"黄石\",\"msgcode\":-1,\"dateAddrStr\":null,\"avatarSrc\":null,\"figureSrc\":\"UserWithNoImage.png\",\"pics\":1,\"extcredits1\":5,\"extcredits2\":4,\"recvGifts\":0,\"score\":null,\"attentioned\":null,\"friended\":null,\"tempNum\":null,\"credential\":null,\"dateIdeal\":null,\"userType\":0,\"checkResult\":1,\"photoStr\":null}";
	}

	/**
	 * Each call parses getEmpty into a new User and leaves the receiver unchanged.
	 */
	public User getEmptyInstance() {
		Gson gson = new Gson();
		gson.fromJson(getEmpty(), User.class);
		return gson.fromJson(getEmpty(), User.class);
	}

	/**
	 * Parses the string from UserUtils.getUserInfo into a new User; the receiver's own fields are
	 * not touched.
	 */
	public User getInstance() {
		Gson gson = new Gson();
		gson.fromJson(UserUtils.getUserInfo(), User.class);
		return gson.fromJson(UserUtils.getUserInfo(), User.class);
	}

	@Override
	public String toString() {
		return "nickName: " + nickName + "\n" + "genderStr: " + genderStr
				+ "\n" + "birthDate: " + birthDate + "\n" + "residenceCityStr: "
				+ residenceCityStr + "\n" + "heightStr: " + heightStr + "\n"
				+ "weightStr: " + weightStr + "\n" + "bodyTypeStr: "
				+ bodyTypeStr + "\n" + "relaStatusStr: " + relaStatusStr + "\n"
				+ "highestDegreeStr: " + highestDegreeStr + "\n"
				+ "monthSalaryStr: " + monthSalaryStr;
	}

	public String getAvatarSrc() {
		return (figureSrc != null ? "/" + figureSrc : "/UserWithNoImage.png");
	}
	
	public String getFigureSrc() {
		// Puts "/" in front of figureSrc and falls back to the default image name when it is null.
		return (figureSrc != null ? "/" + figureSrc : "/UserWithNoImage.png");
	}

	public boolean hasFigure() {
		return figureSrc!=null;
	}
	

	public String getLocation() {
		// Joins province and city with one space; a null part prints as "null".
		return residenceProvinceStr + " " + residenceCityStr;
	}

	public String getUserID() {
		return userID;
	}


	public void setUserID(String userID) {
		this.userID = userID;
	}


	public String getGenderStr() {
		return genderStr;
	}


	public void setGenderStr(String genderStr) {
		this.genderStr = genderStr;
	}


	public String getBirthDate() {
		return birthDate;
	}


	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}


	public String getAge() {
		// age is an int that defaults to 0, so a user without an age gives "0".
		return ""+age;
	}
	
	public String getListContent() {
		// For example, age 25, heightStr "170", and province and city "A" and "B" give "25岁 170 A
		// B".
		return "" + age + "岁 " + heightStr + " " + residenceProvinceStr + " " + residenceCityStr;
	}


	public void setAge(int age) {
		this.age = age;
	}


	public String getNickName() {
		return nickName;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public String getShengXiaoStr() {
		return shengXiaoStr;
	}


	public void setShengXiaoStr(String shengXiaoStr) {
		this.shengXiaoStr = shengXiaoStr;
	}


	public String getStarTagStr() {
		return starTagStr;
	}


	public void setStarTagStr(String starTagStr) {
		this.starTagStr = starTagStr;
	}


	public String getPicsNumber() {
		// Writes "0" back into pics, so later direct reads of the field also see "0" instead of
		// null.
		if(pics == null)
			pics = "0";
		return pics;
	}

	public String getScore() {
		// Overwrites the stored score with 100 each time, so the result is always "100" whatever
		// was parsed.
		score = 100;
		return ""+score;
	}

	public String getBasicInfo() {
		// Adds unit text after height and weight; for example, heightStr "170" and weightStr "60"
		// give "170公分 60公斤" in the middle of the string.
		return relaStatusStr+" "+starTagStr+" "+heightStr+"公分"+" "+weightStr+"公斤"+" "+shengXiaoStr+" "+bodyTypeStr+" "+highestDegreeStr;
	}


	public void setHeightStr(String heightStr) {
		this.heightStr = heightStr;
	}


	public String getHeightStr() {
		return heightStr;
	}


	public String getWeightStr() {
		return weightStr;
	}


	public void setWeightStr(String weightStr) {
		this.weightStr = weightStr;
	}


	public String getBodyTypeStr() {
		return bodyTypeStr;
	}


	public void setBodyTypeStr(String bodyTypeStr) {
		this.bodyTypeStr = bodyTypeStr;
	}


	public String getRelaStatusStr() {
		return relaStatusStr;
	}


	public void setRelaStatusStr(String relaStatusStr) {
		this.relaStatusStr = relaStatusStr;
	}


	public String getHighestDegreeStr() {
		return highestDegreeStr;
	}


	public void setHighestDegreeStr(String highestDegreeStr) {
		this.highestDegreeStr = highestDegreeStr;
	}


	public String getMonthSalaryStr() {
		return monthSalaryStr;
	}


	public void setMonthSalaryStr(String monthSalaryStr) {
		this.monthSalaryStr = monthSalaryStr;
	}


	public String getResidenceCityStr() {
		return residenceCityStr;
	}


	public void setResidenceCityStr(String residenceCityStr) {
		this.residenceCityStr = residenceCityStr;
	}


	public String getDateAddrStr() {
		// Returns a fixed placeholder text when no date address is set.
		return (dateAddrStr != null)?dateAddrStr:"未参加";
	}


	public void setDateAddrStr(String dateAddrStr) {
		this.dateAddrStr = dateAddrStr;
	}

	/** Returns an error message, or "" when the checked fields are valid or any of them is null. */
	public String validate() {
		// The if has no braces, so it guards the whole if-else chain below as one statement; the
		// first failing check in top-to-bottom order decides the message.
		if(
			nickName != null &&
			genderStr != null &&
			birthDate != null &&
			heightStr != null &&
			weightStr != null &&
			bodyTypeStr != null
			)
		if (nickName.length() < 2) {
			return "昵称不能少于2个字";
		} else if (nickName.length() > 5) {
			return "昵称不能多于5个字";
		} else if (genderStr.length() < 1 || genderStr.equals("null")) {
			return "你想让我猜你的性别？-_-||";
		} else if (birthDate.length() < 1) {
			return "请选择正确的日期形式";
		} else if (heightStr.length() < 2 || heightStr.length() > 3) {
			return "身高不带这么坑爹的吧";
		} else if (weightStr.length() < 2 || weightStr.length() > 3) {
			return "体重不带这么坑爹的吧";
		} else if (bodyTypeStr.length() < 1) {
			return "请选择体型哦～";
		}
		return "";
	}
	
	/** Returns an error message, or "0" when all fields are valid. */
	public String validate2() {
		// There is no null guard here: every checked field must be non-null or length() throws
		// NullPointerException. Nicknames of 2 to 5 characters pass, so "ab" is accepted and
		// "abcdef" is rejected.
		if (nickName.length() < 2) {
			return "昵称不能少于2个字";
		} else if (nickName.length() > 5) {
			return "昵称不能多于5个字";
		} else if (genderStr.length() < 1 || genderStr.equals("null")) {
			return "你想让我猜你的性别？-_-||";
		} else if (birthDate.length() < 1) {
			return "请选择正确的日期形式";
		} else if (heightStr.length() < 2 || heightStr.length() > 3) {
			return "身高不带这么的吧";
		} else if (weightStr.length() < 2 || weightStr.length() > 3) {
			return "体重不带这么的吧";
		} else if (bodyTypeStr.length() < 1) {
			return "请选择体型哦～";
		} else if (relaStatusStr.length() < 1) {
			return "请选择婚恋状态";
		} else if (highestDegreeStr.length() < 1) {
			return "请选择学历";
		} else if (monthSalaryStr.length() < 1) {
			return "请选择薪水";
		} else if (residenceProvinceStr.length() < 1) {
			return "请填写省份和城市";
		}
		return "0";
	}

	
}
