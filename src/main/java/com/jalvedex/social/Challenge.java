package com.jalvedex.social;

/**
 * An accepted challenge; the payload is either text or bytes.
 */
public class Challenge {
	private int id;
	private int challengeId;
	private int senderId;
	private int receiverId;
	private String message;
	/**
	 * The payload is carried by this field or by payloadBytes; nothing in this class stops both
	 * from being set.
	 */
	private String payloadText;
	private byte[] payloadBytes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(int challengeId) {
		this.challengeId = challengeId;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPayloadText() {
		return payloadText;
	}

	public void setPayloadText(String payloadText) {
		this.payloadText = payloadText;
	}

	public byte[] getPayloadBytes() {
		return payloadBytes;
	}

	public void setPayloadBytes(byte[] payloadBytes) {
		this.payloadBytes = payloadBytes;
	}
}
