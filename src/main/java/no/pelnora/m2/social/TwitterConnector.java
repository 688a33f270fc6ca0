package no.pelnora.m2.social;

import no.pelnora.keystore.Contact;
import no.pelnora.keystore.Credentials;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2.core.directory.UserStore;
import no.pelnora.util.StringCodec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Directory backend of a Twitter circle: OAuth sign-in, user search, followers and invitation
 * tweets through twitter4j. The OAuth token is kept as the credentials' user name and its secret
 * as their password. Twitter keeps no keys, codes or passwords of the circle: the other directory
 * operations are DummyDirectory's.
 */
public class TwitterConnector extends DummyDirectory {
	private static final Logger logger = LoggerFactory.getLogger(TwitterConnector.class);
	/** OAuth callback the sign-in page returns to (set by ChatManager per app type). */
	public static String callbackUrl = "m2://m2circle_oauth";
	/** Twitter server: OAuth under oauth/, REST under 1.1/. */
	public static String serverUrl = "http://localhost:8088/";
	public static String consumerKey = "";
	public static String consumerSecret = "";
	private Twitter twitter;
	private RequestToken requestToken;

	public TwitterConnector(NetspaceService app) {
		super(app);
	}

	private static Twitter newTwitter() {
		ConfigurationBuilder cb = new ConfigurationBuilder().setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret).setRestBaseURL(serverUrl + "1.1/")
				.setOAuthRequestTokenURL(serverUrl + "oauth/request_token")
				.setOAuthAuthorizationURL(serverUrl + "oauth/authorize")
				.setOAuthAccessTokenURL(serverUrl + "oauth/access_token")
				.setOAuthAuthenticationURL(serverUrl + "oauth/authenticate");
		return new TwitterFactory(cb.build()).getInstance();
	}

	/**
	 * The signed-in Twitter client, built from the stored token on first use.
	 */
	private Twitter getTwitter() {
		Credentials c = getContext().getPeerRegistry().getCredentials();
		if (twitter == null && c != null && c.getUserName().length() > 0) {
			twitter = newTwitter();
			twitter.setOAuthAccessToken(new AccessToken(c.getUserName(), StringCodec.decode(c.getPassword())));
		}
		return twitter;
	}

	/**
	 * The authorization page URL of a new request token.
	 */
	public String getDirectoryConfig() throws Exception {
		twitter = newTwitter();
		requestToken = twitter.getOAuthRequestToken(callbackUrl);
		// RequestToken.getAuthorizationURL() reads twitter4j's global configuration, not this one
		return serverUrl + "oauth/authorize?oauth_token=" + requestToken.getToken();
	}

	/**
	 * Exchanges the verifier for an access token; returns the credentials of the signed-in user,
	 * or null when the exchange fails.
	 */
	public Credentials completeAuthorization(String verifier) {
		try {
			AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
			Credentials c = UserStore.openUser(token.getScreenName());
			c.setUserName(token.getToken());
			c.setPassword(StringCodec.encode(token.getTokenSecret()));
			return c;
		} catch (Exception e) {
			logger.warn("twitter authorization failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * A page of the signed-in user's followers; cursor -1 is the first page.
	 */
	public PagableResponseList<User> getFollowers(long cursor, int count) throws Exception {
		return getTwitter().getFollowersList(getContext().getPeerRegistry().getCredentials().getJid(), cursor, count);
	}

	public Contact toUserRecord(User user, boolean subscribed) {
		Contact c = new Contact(user.getScreenName());
		c.setGroup(user.getName());
		c.setFirstName(user.getName());
		c.setCity(user.getLocation());
		c.setSubscribed(subscribed);
		return c;
	}

	/**
	 * Length of a status as Twitter counts it: a link counts as 23 characters.
	 */
	public int statusLength(String text) {
		String t = text.replaceAll("https?://\\S+", "12345678901234567890123");
		return t.codePointCount(0, t.length());
	}

	/**
	 * Sends the invitation message to the user as a tweet mentioning them.
	 */
	@Override
	public boolean authenticate(String screenName, String message) {
		try {
			getTwitter().updateStatus("@" + screenName + " " + message);
			return true;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Signs in by checking the stored token with Twitter.
	 */
	@Override
	public Response verify(String localUserCode, byte[] publicData) {
		try {
			getTwitter().verifyCredentials();
			return new DirectoryResponse();
		} catch (Exception e) {
			return new DirectoryResponse(99, e.getMessage());
		}
	}

	/**
	 * Twitter user search; currentTime is the page number.
	 */
	@Override
	public Response pagingSearch(String query, byte[] privateData, long currentTime, int maxResultSize) {
		try {
			DirectoryResponse r = new DirectoryResponse();
			for (User u : getTwitter().searchUsers(query, (int) currentTime)) {
				r.getItems().add(toUserRecord(u, false));
			}
			return r;
		} catch (Exception e) {
			return new DirectoryResponse(99, e.getMessage());
		}
	}

	@Override
	public boolean openDirectory() {
		return getTwitter() != null;
	}

	@Override
	public boolean isConnectable() {
		return true;
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public String getServiceName() {
		return "twitter";
	}
}
