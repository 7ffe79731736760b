/*
 * Names each message kind with a description and a string flag. getStatusByFlag compares flags
 * with String.equals, so a text such as "099" or " 99" matches nothing and yields null.
 */
package cn.pelsatec.phone.enums;

/**
 * 消息类型
 *
 */
public enum MessageType {
	// 99~159为通知类消息
	goods("货源消息", "99"), 
	shipmentConfirm("运单确认消息", "109"),
	functionTouch("功能提醒使用消息", "119"),
	//普通的发通知类型
	url("推广含url的消息", "129"), 
	text("文本消息", "139"), 
	voice("语音消息", "149"),
	richText("富文本消息", "159"),
	// 以下几个为回复类消息
	delegation("委托回复消息", "169"), 
	goodsreply("货源回复消息", "179"),
	shipmentConfirmreply("运单确认回复消息", "180"),
	// 运单状态发生变化时发送的消息
	shipmentStatusChange("运单状态变更", "189");
	private String descrption;// 描述
	private String flag;// 标志

	private MessageType(String descrption, String flag) {
		this.descrption = descrption;
		this.flag = flag;
	}

	public String getDescrption() {
		return descrption;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * A null flag never matches, since equals(null) is false, so it returns null rather than
	 * throwing.
	 */
	public static MessageType getStatusByFlag(String flag) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getFlag().equals(flag)) {
				return values()[i];
			}
		}
		return null;
	}
}
