/*
 * Tracks logged-in users in memory as a single shared instance, keyed by user name, with each
 * entry holding a session id and a last-activity timestamp. A login stores the user with a new or
 * caller-supplied id, and later calls must present that same id: checkSession accepts it and
 * refreshes the timestamp, unregisterUser removes the entry. Once beginCheckingTimeOut has been
 * called, a background timer drops entries idle for longer than loginTimeOut. Generated ids are
 * the SHA digest of host address, counter, clock and a random value, mapped to letters.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shufflestudio.permission.UserInfo;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 访问管理类，记录单例，设置用户sessionId和自动超时退出机制
 */
public class AccessManager {
	//默认超时时间1小时
	private long loginTimeOut = 3600000;
	
	/**
	 * Maps user name to UserInfo. Hashtable locks each single call, and both request threads and
	 * the timeout timer thread read and remove entries. It rejects null keys, so lookups guard
	 * against null names first.
	 */
	private Hashtable userStatus = new Hashtable();
	
	//清理超时session的定时器
	private Timer checkTimer = null;
	
	private static AccessManager instance = new AccessManager();
	
	
	/**
	 * 获取自身单例
	 */
	public static AccessManager getInstance() {
		return instance;
	}

	/**
	 * 私有构造函数
	 */
	private AccessManager() {
	}
	
	/**
	 * 设置自动超时毫秒数
	 */
	public void setLoginTimeOut(String s) {
		try {
			// Input that is not a number leaves the previous timeout, 3600000 ms by default, in
			// place.
			loginTimeOut = Long.parseLong(s);
		} catch (NumberFormatException aException) {
		}
	}

	public long getLoginTimeOut() {
		return this.loginTimeOut;
	}

	/**
	 * 判断用户是否为已登录用户
	 */
	public boolean userHasLogin(String userName) {
		if (userName != null) {
			return userStatus.containsKey(userName);
		} else {
			return false;
		}
	}

	/**
	 * 登入一个用户
	 */
	public void registerUser(UserInfo aUser) {
		if (aUser == null) {
			return;
		}
		String userName = aUser.getUserName();
		// Only one session exists per user name, so a new login replaces the old entry and the old
		// session id stops matching.
		if (userStatus.containsKey(userName)) {
			userStatus.remove(userName);
		}
		long currentTime = System.currentTimeMillis();
		// Generating the id can return null if the digest step throws.
		String sessionId = generateSessionId();
		aUser.setSessionId(sessionId);
		aUser.setTimestamp(currentTime);
		userStatus.put(userName, aUser);
		
		System.out.println("User["+userName+"] login");
	}
	
	/**
	 * 登入一个用户
	 */
	public void registerUser(UserInfo aUser,String sessionId) {
		if (aUser == null) {
			return;
		}
		String userName = aUser.getUserName();
		if (userStatus.containsKey(userName)) {
			userStatus.remove(userName);
		}
		long currentTime = System.currentTimeMillis();
		
		// Uses the caller's id as is, with no generation.
		aUser.setSessionId(sessionId);
		aUser.setTimestamp(currentTime);
		userStatus.put(userName, aUser);
		
		System.out.println("User["+userName+"] login");
	}	

	/**
	 * 登出一个用户
	 */
	public void unregisterUser(String userName, String sessionId) {
		if ((userName == null) || (userName.trim().length() == 0)) {
			return;
		}
		if (userStatus.containsKey(userName)) {
			UserInfo aUser = (UserInfo) userStatus.get(userName);
			// A call with the wrong session id leaves the user logged in.
			if (aUser.getSessionId().equals(sessionId)) {
				userStatus.remove(userName);
				System.out.println("User["+userName+"] logoff");
			}
		}
	}

	public UserInfo getUser(String userName, String sessionId) {
		if ((userName == null) || (userName.trim().length() == 0)) {
			return null;
		}
		if (userStatus.containsKey(userName)) {
			UserInfo aUser = (UserInfo) userStatus.get(userName);
			if (aUser.getSessionId().equals(sessionId)) {
				return aUser;
			}
		}
		
		return null;
	}

	/**
	 * Looks the user up by name alone, with no session id check.
	 */
	public UserInfo getUser(String userName) {
		if ((userName == null) || (userName.trim().length() == 0)) {
			return null;
		}
		if (userStatus.containsKey(userName)) {
			return (UserInfo) userStatus.get(userName);
		}
		
		return null;
	}	

	/**
	 * 校验该用户，根据userName和sessionId验证，有效即刷新timestamp
	 */
	public boolean checkSession(String userName, String sessionId) {
		if ((userName == null) || (userName.trim().length() == 0)) {
			return false;
		}
		if (userStatus.containsKey(userName)) {
			UserInfo aUser = (UserInfo) userStatus.get(userName);
			if (aUser.getSessionId().equals(sessionId)) {
				// Refreshing the timestamp makes the expiry sliding: each successful check
				// restarts the idle timeout.
				aUser.setTimestamp(System.currentTimeMillis());
				return true;
			}
		}
		return false;
	}

	/**
	 * 利用timer定时，自动清理超时session
	 */
	public synchronized void beginCheckingTimeOut() {
		if (checkTimer != null) {
			checkTimer.cancel();
		}
		// A daemon timer does not keep the JVM alive. Calling this again cancels the previous
		// timer, so only one sweep runs at a time.
		checkTimer = new Timer(true);
		checkTimer.schedule(new TimerTask() {
			public void run() {
				long currentTime = System.currentTimeMillis();
				for (Enumeration enumeration = userStatus.keys(); enumeration
						.hasMoreElements();) {
					String userName = (String) enumeration.nextElement();
					UserInfo aUser = (UserInfo) userStatus.get(userName);
					if (aUser == null)
						continue;
					// With the default timeout, a user last seen at t=0 is kept at t=3,600,000 and
					// removed by the first sweep after that. Sweeps run every 15 s, so removal can
					// lag by up to 15 s.
					if (currentTime - aUser.getTimestamp() > loginTimeOut) {
						userStatus.remove(userName);
						
						System.out.println("User["+userName+"] timeout");
					}
				}
			}
		}, 15000, 15000);
	}
	
	
	/**
	 * 用于转换生成的字典，共26个大写字母
	 */
	private final static char[] DICTIONARY = { 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

	//同步设定
	private static Object syncObj = new Object();
	
	/**
	 * Incremented under syncObj so that keys built in the same millisecond on different threads
	 * still differ.
	 */
	private static long counter = 0;
	
	//会话标识中的随机部分，防止被推测
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * Cached after the first lookup. If the lookup fails, a fixed placeholder string is cached
	 * instead.
	 */
	private String computerAddr = null;

	/**
	 * 为客户生成一个独一无二的id
	 */
	private String generateSessionId() {
		String sessionKey = getSessionKey();
		byte digestBytes[] = sessionKey.getBytes();
		try {
			// 获得特定的SHA算法的实例，
			String encryptionAlgorithm = "SHA";
			MessageDigest messageDigest = MessageDigest
					.getInstance(encryptionAlgorithm);
			// "SHA" selects SHA-1, whose 20-byte digest gives the 40 letters the buffer is sized
			// for.
			digestBytes = messageDigest.digest(digestBytes);
			StringBuffer stringbuffer = new StringBuffer(40);
			int l;

			for (int i = 0; i < digestBytes.length; i++) {
				// Shifts the signed byte into 0..255 and writes it as two letters. Byte -128 gives
				// j=0, written "AA". Byte 127 gives j=255, so k=9 and l=21, written "JV". The
				// first letter of each pair is therefore always A–J.
				int j = digestBytes[i] + 128;
				int k = j / DICTIONARY.length;
				l = j % DICTIONARY.length;
				stringbuffer.append(DICTIONARY[k]);
				stringbuffer.append(DICTIONARY[l]);
			}

			return stringbuffer.toString();
		} catch (Exception exception) {
			return null;
		}
	}

	/*
	 * 通过特定算法生成一个字符串
	 */
	private String getSessionKey() {
		final char SEPARATOR = '#';
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append(getLocalHost());
		stringbuffer.append(SEPARATOR);
		// Builds the key "host#1#counter#time#random#", with counter, time and random value in
		// hex.
		stringbuffer.append(String.valueOf(1));
		stringbuffer.append(SEPARATOR);
		long l = 0;
		synchronized (syncObj) {
			l = ++counter;
		}
		stringbuffer.append(Long.toHexString(l));
		stringbuffer.append(SEPARATOR);
		l = System.currentTimeMillis();
		stringbuffer.append(Long.toHexString(l));
		stringbuffer.append(SEPARATOR);
		stringbuffer.append(Long.toHexString(RANDOM.nextLong()));
		stringbuffer.append(SEPARATOR);
		return stringbuffer.toString();
	}
	
	/*
	 * 取出本机的IP
	 */
	private String getLocalHost() {
		if(computerAddr == null){
		    try {
				computerAddr = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
			    computerAddr = "UNKNOW_IP";
			}
		}
		return computerAddr;
	}
	
	/**
	 * 获取所有用户
	 */
	public List getAllUserInfo() {
		// Returns a new list built from the entries present while iterating. Changes made later to
		// the map do not affect it.
		List userInfos = new ArrayList();
		Enumeration enumer = userStatus.keys();
		while(enumer.hasMoreElements()) {
			UserInfo userInfo = (UserInfo)userStatus.get(enumer.nextElement());
			userInfos.add(userInfo);
		}
		
		return userInfos;
	}
}
