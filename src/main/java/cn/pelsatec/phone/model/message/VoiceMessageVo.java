/*
 * Empty message class that declares no fields or methods.
 */
package cn.pelsatec.phone.model.message;

public class VoiceMessageVo {
}
