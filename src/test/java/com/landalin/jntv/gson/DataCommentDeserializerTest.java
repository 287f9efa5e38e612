/*
 * Checks that a Gson instance with CommentDeserializer registered turns a D_Comment JSON row into
 * a CommentBean, with each server column reaching its getter. The first test reads a full row and
 * then a row holding only Content. Keys missing from a row come back as empty strings, not null.
 * The second test shows that keys present with a JSON null also become empty.
 */
package com.landalin.jntv.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landalin.jntv.bean.CommentBean;

import org.junit.Test;

/** A D_Comment row read the way CommentActivity and the comment fragments read it. */
public class DataCommentDeserializerTest {

	/**
	 * The adapter is registered only for CommentBean, so each fromJson call below that names that
	 * class goes through CommentDeserializer instead of Gson's reflective field mapping.
	 */
	private final Gson gson = new GsonBuilder().registerTypeAdapter(CommentBean.class, new CommentDeserializer()).create();

	@Test
	public void commentRowBecomesABeanAndAbsentKeysBecomeEmpty() {
		CommentBean c = gson.fromJson("{\"RowKey\":\"c1\",\"CommentType\":\"2\",\"Content\":\"好听\","
				+ "\"F_CRDATE\":\"2024-01-01 10:00:00\",\"F_CHDATE\":\"2024-01-02 11:00:00\",\"F_CRUser\":\"u1001\","
				+ "\"F_CRUserName\":\"听友小明\",\"F_CRUserIcon\":\"f-1\",\"ObjectType\":\"2\",\"SubjectID\":\"au1001\","
				+ "\"ToUserID\":\"u1002\",\"ToUserName\":\"主播小红\",\"ToUserIcon\":\"f-2\"}", CommentBean.class);
		assertEquals("好听", c.getContent());
		assertEquals("2024-01-01 10:00:00", c.getCrDate());
		assertEquals("u1001", c.getUserId());
		assertEquals("听友小明", c.getUserName());
		assertEquals("f-1", c.getUserIcon());
		assertEquals("2", c.getObjectType());
		assertEquals("au1001", c.getSubjectId());
		assertEquals("u1002", c.getToUserId());
		assertEquals("主播小红", c.getToUserName());
		assertEquals("f-2", c.getToUserIcon());

		// Only Content is given here, so every other getter checked must fall back to an empty
		// string.
		CommentBean bare = gson.fromJson("{\"Content\":\"赞\"}", CommentBean.class);
		assertEquals("赞", bare.getContent());
		assertEquals("", bare.getUserId());
		assertEquals("", bare.getCrDate());
		assertEquals("", bare.getToUserName());
	}

	@Test
	public void nullKeysOfATopLevelCommentBecomeEmpty() {
		CommentBean c = gson.fromJson("{\"RowKey\":\"c2\",\"CommentType\":\"2\",\"Content\":\"好听\","
				+ "\"F_CRUser\":\"u1001\",\"ReplyID\":null,\"ToUserIcon\":null}", CommentBean.class);
		assertEquals("好听", c.getContent());
		assertEquals("u1001", c.getUserId());
		assertEquals("", c.getToUserIcon());
	}
}
