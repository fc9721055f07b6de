// Stand-in for the feedback SDK's Reply: one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
	public final String content;
	public final String id;
	public final String type;
	public final long time;
	/** 是否已同步 */
	public boolean sent;

	public Reply(String content, String id, String type, long time) {
		this.content = content;
		this.id = id;
		this.type = type;
		this.time = time;
	}

	@Override
	public String toString() {
		return "Reply{" + content + ", " + time + (sent ? ", sent}" : "}");
	}
}
