package com.mm.guessyoulike.util;

import static org.junit.Assert.assertEquals;

import com.mm.guessyoulike.StandIn;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void pictureSizeComesFromTheUrlOrDefaults() {
		assertEquals(150, PictureUtil.getHeight("http://h/pic/x_400_300.jpg", 200));
		assertEquals(113, PictureUtil.getWidth("http://h/pic/x_400_300.jpg", 85));
		assertEquals(500, PictureUtil.getHeight("http://h/pic/x.jpg", 200));
		assertEquals(600, PictureUtil.getWidth(null, 85));
	}

	@Test
	public void passwordHashIsLowercaseHexMd5() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NetworkHelper.md5("abc"));
	}

	@Test(expected = ClientProtocolException.class)
	public void anHttpFailureIsAClientProtocolException() throws Exception {
		StandIn.start();
		NetworkHelper.getStringFromUrl(Constants.URL_BASE + "/no/such/path");
	}
}
