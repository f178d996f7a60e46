/*
 * Serializable record of a withdrawal account: an id, the account number, a type code, the
 * holder's name and a state code.
 */
package com.mitarel.model;

import java.io.Serializable;

/**
 * 提现卡：cardType 1 支付宝，其余为银行
 */
public class BankCard implements Serializable {

	private long id;
	private String cardNumber;
	private int cardType;
	private String holderName;
	/**
	 * state has a setter but no getter here, so it can be written but not read through this class.
	 */
	private int state;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getCardNumber() { return cardNumber; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public int getCardType() { return cardType; }
	public void setCardType(int cardType) { this.cardType = cardType; }
	public String getHolderName() { return holderName; }
	public void setHolderName(String holderName) { this.holderName = holderName; }
	public void setState(int state) { this.state = state; }
}
