/*
 * Checks User.validate and validate2 against a complete profile with one field changed at a time,
 * expecting the first message each returns. It also checks that both sign-up screens accept and
 * reject the same e-mail strings.
 */
package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privatra.example.gonjay.data.model.User;

import java.util.function.Consumer;

import org.junit.Test;

/** The profile checks of sign-up and editing, and the e-mail rule of both sign-ups. */
public class UserRulesTest extends AppTestBase {

	@Test
	public void validateAndValidate2NameTheFirstBadField() {
		// With nothing changed, validate returns "" and validate2 returns "0".
		check(u -> { }, "", "0");
		check(u -> u.nickName = "红", "昵称不能少于2个字", "昵称不能少于2个字");
		check(u -> u.nickName = "红红红红红红", "昵称不能多于5个字", "昵称不能多于5个字");
		check(u -> u.setGenderStr(""), "你想让我猜你的性别？-_-||", "你想让我猜你的性别？-_-||");
		check(u -> u.setGenderStr("null"), "你想让我猜你的性别？-_-||", "你想让我猜你的性别？-_-||");
		check(u -> u.birthDate = "", "请选择正确的日期形式", "请选择正确的日期形式");
		check(u -> u.heightStr = "9", "身高不带这么坑爹的吧", "身高不带这么的吧");
		check(u -> u.heightStr = "1650", "身高不带这么坑爹的吧", "身高不带这么的吧");
		check(u -> u.weightStr = "5", "体重不带这么坑爹的吧", "体重不带这么的吧");
		check(u -> u.weightStr = "5000", "体重不带这么坑爹的吧", "体重不带这么的吧");
		check(u -> u.bodyTypeStr = "", "请选择体型哦～", "请选择体型哦～");
		// From here on, validate lets the field pass while validate2 demands it.
		check(u -> u.relaStatusStr = "", "", "请选择婚恋状态");
		check(u -> u.highestDegreeStr = "", "", "请选择学历");
		check(u -> u.monthSalaryStr = "", "", "请选择薪水");
		check(u -> u.residenceProvinceStr = "", "", "请填写省份和城市");
		check(u -> { u.nickName = "红"; u.weightStr = null; }, "", "昵称不能少于2个字");
	}

	@Test
	public void emailFormatAcceptsOnlyAddresses() {
		for (String ok : new String[] { "li.ming@mail.example", "ab@x.com", "a-b@x-y.cn", "Wang2@Mail.COM" }) {
			assertTrue(ok, SignUp1Activity.emailFormat(ok));
			assertTrue(ok, SignUpFragmentActivity.emailFormat(ok));
		}
		// A dot before "@", a one-letter domain end and a trailing space must all be refused by
		// both screens.
		for (String bad : new String[] { "", "li.ming", "ab@x", "ab@x.c", "@mail.com", "ab@@x.com", "a b@x.com",
				"ab.@x.com", "ab@x.com " }) {
			assertFalse(bad, SignUp1Activity.emailFormat(bad));
			assertFalse(bad, SignUpFragmentActivity.emailFormat(bad));
		}
	}

	/** A complete profile with one change, and what validate and validate2 say about it. */
	private static void check(Consumer<User> change, String validate, String validate2) {
		// The base profile passes both checks, and change alters it before the checks run.
		User u = new User();
		u.nickName = "小红";
		u.setGenderStr("女");
		u.birthDate = "1990-01-19";
		u.heightStr = "165";
		u.weightStr = "50";
		u.bodyTypeStr = "匀称";
		u.relaStatusStr = "未婚";
		u.highestDegreeStr = "本科";
		u.monthSalaryStr = "2000元以下";
		u.residenceProvinceStr = "湖北";
		change.accept(u);
		assertEquals(validate, u.validate());
		assertEquals(validate2, u.validate2());
	}
}
