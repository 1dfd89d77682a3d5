/*
 * Stand-in for TalkingData's player account: each change is written to the log.
 */
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.log("account " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountName(String name) {
		TalkingDataGA.log("account " + accountId + " name " + name);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.log("account " + accountId + " type " + type);
	}

	public void setGameServer(String server) {
		TalkingDataGA.log("account " + accountId + " server " + server);
	}

	public void setLevel(int level) {
		TalkingDataGA.log("account " + accountId + " level " + level);
	}
}
