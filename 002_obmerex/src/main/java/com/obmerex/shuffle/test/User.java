/*
 * Test fact object holding a user's name, ID card number, age, sex, income, assets and degree,
 * with plain getters and setters and default values of null or 0 until set.
 */
package com.obmerex.shuffle.test;

/*
 * 测试用例中的用户事实对象
 */
public class User {

	private String username;
	private String IDCard;
	private int age;
	private String sex;
	private int income;
	/**
	 * Assets is a long, while income and degree are ints.
	 */
	private long assets;
	private int degree;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIDCard() {
		return IDCard;
	}

	public void setIDCard(String IDCard) {
		this.IDCard = IDCard;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public long getAssets() {
		return assets;
	}

	public void setAssets(long assets) {
		this.assets = assets;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}
}
