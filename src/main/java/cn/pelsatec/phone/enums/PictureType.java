/*
 * Tags an uploaded picture with its kind, which can be looked up either by a string flag from "0"
 * to "4" or by its description. Each lookup scans values() and returns null when nothing matches.
 */
package cn.pelsatec.phone.enums;

/**
 * 图片类型，上传图片时用来区分这个图片是属于什么类型的
 * 
 *
 */
public enum PictureType {
	vehicleLicense("行驶证", "0"), driverNumber("身份证", "1"), driverLicense("驾驶证", "2"), license("营运证", "3"), headpicture(
			"司机头像", "4");
	private String descrption;// 描述
	private String flag;// 标志

	private PictureType(String descrption, String flag) {
		this.descrption = descrption;
		this.flag = flag;
	}

	public String getDescrption() {
		return descrption;
	}

	public String getFlag() {
		return flag;
	}

	public static PictureType getStatusByFlag(String flag) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getFlag().equals(flag)) {
				return values()[i];
			}
		}
		return null;
	}

	/**
	 * Needs the exact description text, with no trimming or case folding.
	 */
	public static PictureType getStatusByDescrption(String descrption) {
		for (int i = 0; i < values().length; i++) {
			if (values()[i].getDescrption().equals(descrption)) {
				return values()[i];
			}
		}
		return null;
	}

}
