/*
 * Response envelope from a query, holding a result code and message, an authenticator string and a
 * list of account records in the nested Respones type. Each record describes one card holder with
 * account and card numbers, a query password, personal and contact data, status fields, balance
 * and opening time. Only the records implement Serializable. One record can therefore go through
 * Java serialization, while the envelope itself cannot.
 */
package com.taltato.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PTabPropertyMessage {
	/**
	 * Result code and message are plain strings; this class does not interpret them.
	 */
	private String ResultCode;

	private String ResultMessage;

	private String Authenticator;

	/**
	 * Null until setRespones is called; no empty list is created by default.
	 */
	private ArrayList<Respones> Respones;

	public String getResultCode() {
		return ResultCode;
	}

	/**
	 * The parameter starts lower-case, so the capitalized field can be assigned without this.
	 */
	public void setResultCode(String resultCode) {
		ResultCode = resultCode;
	}

	public String getResultMessage() {
		return ResultMessage;
	}

	public void setResultMessage(String resultMessage) {
		ResultMessage = resultMessage;
	}

	public String getAuthenticator() {
		return Authenticator;
	}

	public void setAuthenticator(String authenticator) {
		Authenticator = authenticator;
	}

	/**
	 * Returns the held list itself, so adding or removing entries through the result changes this
	 * message.
	 */
	public ArrayList<Respones> getRespones() {
		return Respones;
	}

	/**
	 * The parameter shares the field's name, so this. is needed. A bare Respones = Respones would
	 * assign the parameter to itself and leave the field unchanged.
	 */
	public void setRespones(ArrayList<Respones> Respones) {
		this.Respones = Respones;
	}

	/**
	 * Static nested class, so a record holds no reference to the PTabPropertyMessage and
	 * serializes alone.
	 */
	public static class Respones implements Serializable {
		private String AccountID;
		private String CardNO;
		private String CardSN;
		private String PrintCardNO;
		/**
		 * Stored as an ordinary string field, so it is included whenever a record is serialized.
		 */
		private String QueryPassword;
		private String Name;
		/**
		 * An int, so an unset value reads 0 and cannot be told apart from an explicit 0. Every
		 * other field here is a String and reads null until set.
		 */
		private int Sex;
		private String Tel;
		private String NationID;
		private String RoomID;
		private String CardStatus;
		/**
		 * Balance is text, so callers parse it before comparing or adding amounts.
		 */
		private String Balance;
		private String PersonNO;
		private String PassportNO;
		private String CertCode;
		private String Birthday;
		private String PostalAddr;
		private String PostalCode;
		private String IdentiID;
		private String AccTypeID;
		private String AccountStatus;
		private String BusStatus;
		private String DrivingLicenseNO;
		private String NodeRight;
		/**
		 * OpenTime, like Birthday, is kept as a string; no date parsing is done here.
		 */
		private String OpenTime;

		public String getAccountID() {
			return AccountID;
		}

		public void setAccountID(String accountID) {
			AccountID = accountID;
		}

		public String getCardNO() {
			return CardNO;
		}

		public void setCardNO(String cardNO) {
			CardNO = cardNO;
		}

		public String getCardSN() {
			return CardSN;
		}

		public void setCardSN(String cardSN) {
			CardSN = cardSN;
		}

		public String getPrintCardNO() {
			return PrintCardNO;
		}

		public void setPrintCardNO(String printCardNO) {
			PrintCardNO = printCardNO;
		}

		public String getQueryPassword() {
			return QueryPassword;
		}

		public void setQueryPassword(String queryPassword) {
			QueryPassword = queryPassword;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			Sex = sex;
		}

		public String getTel() {
			return Tel;
		}

		public void setTel(String tel) {
			Tel = tel;
		}

		public String getNationID() {
			return NationID;
		}

		public void setNationID(String nationID) {
			NationID = nationID;
		}

		public String getRoomID() {
			return RoomID;
		}

		public void setRoomID(String roomID) {
			RoomID = roomID;
		}

		public String getCardStatus() {
			return CardStatus;
		}

		public void setCardStatus(String cardStatus) {
			CardStatus = cardStatus;
		}

		public String getBalance() {
			return Balance;
		}

		public void setBalance(String balance) {
			Balance = balance;
		}

		public String getPersonNO() {
			return PersonNO;
		}

		public void setPersonNO(String personNO) {
			PersonNO = personNO;
		}

		public String getPassportNO() {
			return PassportNO;
		}

		public void setPassportNO(String passportNO) {
			PassportNO = passportNO;
		}

		public String getCertCode() {
			return CertCode;
		}

		public void setCertCode(String certCode) {
			CertCode = certCode;
		}

		public String getBirthday() {
			return Birthday;
		}

		public void setBirthday(String birthday) {
			Birthday = birthday;
		}

		public String getPostalAddr() {
			return PostalAddr;
		}

		public void setPostalAddr(String postalAddr) {
			PostalAddr = postalAddr;
		}

		public String getPostalCode() {
			return PostalCode;
		}

		public void setPostalCode(String postalCode) {
			PostalCode = postalCode;
		}

		public String getIdentiID() {
			return IdentiID;
		}

		public void setIdentiID(String identiID) {
			IdentiID = identiID;
		}

		public String getAccTypeID() {
			return AccTypeID;
		}

		public void setAccTypeID(String accTypeID) {
			AccTypeID = accTypeID;
		}

		public String getAccountStatus() {
			return AccountStatus;
		}

		public void setAccountStatus(String accountStatus) {
			AccountStatus = accountStatus;
		}

		public String getBusStatus() {
			return BusStatus;
		}

		public void setBusStatus(String busStatus) {
			BusStatus = busStatus;
		}

		public String getDrivingLicenseNO() {
			return DrivingLicenseNO;
		}

		public void setDrivingLicenseNO(String drivingLicenseNO) {
			DrivingLicenseNO = drivingLicenseNO;
		}

		public String getNodeRight() {
			return NodeRight;
		}

		public void setNodeRight(String nodeRight) {
			NodeRight = nodeRight;
		}

		public String getOpenTime() {
			return OpenTime;
		}

		public void setOpenTime(String openTime) {
			OpenTime = openTime;
		}

	}
}
