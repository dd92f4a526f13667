// Stand-in for the account server (not here): one account as that server keeps it.
// The password is kept as the app sends it (PasswordEncoder: MD5 hex); appKey is the key of the
// current login (16 characters, for the app's AES-128) and null while logged out.
package stubs.account;

final class Account {

	String chivalrousNum;
	long uid;
	String username;
	String password;
	String userGuid;
	String rootKey;
	String chatPassword;
	String appKey;
	String nickname = "";
	byte[] avatar;

	String phone = "";
	String email = "";
	/** Phone waiting for its SMS code (bindPhone), email waiting for its mailed link (bindEmail). */
	String pendingPhone;
	String pendingEmail;

	String qqId = "";
	String qqNickname = "";
	String wxId = "";
	String wxNickname = "";

	String[] questions;
	String[] answers;
	/** Handed out by checkAnswer, taken once by resetPassword as input_code. */
	String resetToken;
	long resetTokenUntil;

	/** VIP period in milliseconds; 0 when the account never was VIP. */
	long vipStart;
	long vipUntil;
	long quotaSpace;
	long usedSpace;

	String cloudToken;
	String deviceId;
}
