package com.privatra.example.gonjay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privatra.example.gonjay.utils.UserUtils;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void logsInAndOpensMainScreen() {
		String name = member("小明", "男", "1990-01-19", "175", "湖北", "武汉");
		AttachFragmentActivity main = login(name);
		assertEquals(userId(name), UserUtils.getUserId());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BroswerListFragment);
	}
}
