/*
 * Declares the Retrofit endpoints the app calls on its web service: authentication, the current
 * user and other users' stats, the feed, friends and invites, leagues and events, wagers, pools
 * and contests. Retrofit builds the implementation from the annotations. Each method with a
 * Callback returns void, sends its request asynchronously and passes the parsed body to the
 * callback, typed as one of the entity response classes. Every such method other than
 * authentication also takes the Authorization header value as an argument, so the caller supplies
 * it on each call. The interface keeps no state.
 */
package com.zalvadex.webservice;

import com.zalvadex.webservice.entity.AddFriendResponse;
import com.zalvadex.webservice.entity.AllContestResponse;
import com.zalvadex.webservice.entity.AllFriendsResponse;
import com.zalvadex.webservice.entity.ContestJoinResponse;
import com.zalvadex.webservice.entity.ContestResponse;
import com.zalvadex.webservice.entity.CreatePoolResponse;
import com.zalvadex.webservice.entity.FeedResponse;
import com.zalvadex.webservice.entity.ZalvadexFriendsResponse;
import com.zalvadex.webservice.entity.InviteFriendsResponse;
import com.zalvadex.webservice.entity.JoinPoolResponse;
import com.zalvadex.webservice.entity.LeagueConferenceResponse;
import com.zalvadex.webservice.entity.LeagueEventsResponse;
import com.zalvadex.webservice.entity.LeagueResponse;
import com.zalvadex.webservice.entity.MeResponse;
import com.zalvadex.webservice.entity.MeStatsResponse;
import com.zalvadex.webservice.entity.PictureUploadResponse;
import com.zalvadex.webservice.entity.PlaceWagerResponse;
import com.zalvadex.webservice.entity.PoolDetailsResponse;
import com.zalvadex.webservice.entity.PoolResponse;
import com.zalvadex.webservice.entity.PoolTypeResponse;
import com.zalvadex.webservice.entity.SearchZalvadexUserResponse;
import com.zalvadex.webservice.entity.UserAuthResponse;
import com.zalvadex.webservice.entity.WagersResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

public interface ApiService {
	/**
	 * Holds the same text as the Authorization line fixed on the authentication request below. The
	 * methods' own header parameters are separate arguments and do not read this constant.
	 */
	public static final String header = "Authorization : Zalvadex Access Token Key";

	// returns Zalvadex user object
	@FormUrlEncoded
	@Headers({
		"Authorization : Zalvadex Access Token Key",
		"Content-Type:application/x-www-form-urlencoded; charset=utf-8"
		})
	@POST("/")
	public void performZalvadexAuthentication(
		@Field("client_id") String client,
		@Field("client_secret") String secret,
		@Field("first_name") String first_name,
		@Field("last_name") String last_name,
		@Field("grant_type") String grant,
		@Field("account_type") String type,
		@Field("username") String username,
		@Field("password") String password,
		@Field("access_token") String access_token,
		@Field("device_token") String device_token,
	Callback<UserAuthResponse> callback
	);

	/**
	 * Posts to the root path and declares no parameters, fields or Callback.
	 */
	@POST("/")
	public void exchangeFacebookTokenForZalvadexToken(
		);

	// returns Me object
	@GET("/me")
	public void loadMe(
		@Header("Authorization") String header,
		Callback<MeResponse> callback);
	
	// returns another user's stats
	@GET("/users/{user_id}/stats")
	public void getUserStats(
		@Header("Authorization") String header,
		@Path("user_id") String userId,
		Callback<MeStatsResponse> callback);
	
	/**
	 * The feed comes from the v3 path, while most other endpoints here use unversioned or v2
	 * paths.
	 */
	@GET("/v3/feed")
	public void loadFeed(
		@Header("Authorization") String header,
		Callback<FeedResponse> callback);
	
	/**
	 * Sends the same GET /friends as getFriends below; the two differ only in the class the reply
	 * is parsed into.
	 */
	@GET("/friends")
	public void getAllFriends(
		@Header("Authorization") String header,
		Callback<AllFriendsResponse> callback);
	
	/**
	 * Sends no query parameters, only the Authorization header.
	 */
	@GET("/leagues")
	public void getLeagues(
		@Header("Authorization") String header,
		Callback<LeagueResponse> callback);
	
	/**
	 * The int id is written into the path as decimal text, so leagueId 12 requests
	 * /leagues/12/conferences.
	 */
	@GET("/leagues/{leagues_id}/conferences")
	public void getLeagueConferences(
		@Header("Authorization") String header,
		@Path("leagues_id") int leagueId,
		Callback<LeagueConferenceResponse> callback);
	
	
	// returns list of wagers
	@GET("/v3/wagers")
	public void loadWagers(
		@Header("Authorization") String header,
		@QueryMap Map<String, String> param,
		Callback<WagersResponse> callback);

	// returns list of wagers
	@GET("/v3/wagers{base_url}")
	public void loadMyWagers(
		@Path(value = "base_url", encode = false) String url,
		@Header("Authorization") String header,
		@QueryMap Map<String, String> param,
		Callback<WagersResponse> callback);
	
	// returns list of wagers
	@GET("/wagers")
	public void loadUserWagers(
		@Header("Authorization") String header,
		@Query("user_id") String user_id,
		Callback<WagersResponse> callback);
	
	// Uploads user picture
	@Headers("Content-Type: image/png")
	@PUT("/me/picture")
	public void uploadPicture(
		@Header("Authorization") String header,
		@Body TypedInput file,
		Callback<PictureUploadResponse> callback);

	// places the wager
	@POST("/wagers")
	public void placeWager(
		@Header("Authorization") String header,
		@Body Map<String,String> param,
		Callback<PlaceWagerResponse> callback);
	
	/**
	 * The map goes out as the request body through the adapter's converter, not as form fields or
	 * query parameters.
	 */
	@POST("/friends")
	public void addFriend(
		@Header("Authorization") String header,
		@Body Map<String,String> param,
		Callback<AddFriendResponse> callback);
	
	/**
	 * With a JSON converter this nested body becomes an object whose values are arrays of flat
	 * string-to-string objects, such as one key mapped to a list of two contact maps.
	 */
	@POST("/invites")
	public void inviteFriends(
			@Header("Authorization") String header,
			@Body HashMap<String,ArrayList<HashMap<String, String>>> param,
			Callback<InviteFriendsResponse> callback);

	/**
	 * Posts to the same /invites path as inviteFriends, but with an untyped HashMap body and an
	 * explicit JSON content type, so whatever map shape the caller builds is sent.
	 */
	@Headers("Content-Type: application/json")
	@POST("/invites")
	public void inviteForPoolBranchIO(
			@Header("Authorization") String header,
			@Body HashMap param,
			Callback<InviteFriendsResponse> callback);

	//Creates a pool
	@POST("/pools")
	public void createPool(
		@Header("Authorization") String header,
		@QueryMap Map<String,String> param,
		Callback<CreatePoolResponse> callback);
	
	//Gets a particular Pool details
	@GET("/pools/{pool_id}")
	public void getPoolDetails(
		@Header("Authorization") String header,
		@Path("pool_id") String poolId,
		Callback<PoolDetailsResponse> callback);
	
	//Search pools by ID
	@GET("/pools/{pool_id}")
	public void searchPoolById(
		@Header("Authorization") String header,
		@Path("pool_id") String poolId,
		Callback<PoolDetailsResponse> callback);

	//Joins a particular Pool
	@PUT("/pools/{pool_id}/join")
	public void joinPool(
		@Header("Authorization") String header,
		@Path("pool_id") String poolId,
		Callback<JoinPoolResponse> callback);
	
	//Leaves a particular Pool
	@PUT("/pools/{pool_id}/leave")
	public void leavePool(
		@Header("Authorization") String header,
		@Path("pool_id") String poolId,
		Callback<PoolDetailsResponse> callback);
	//Declines a particular Pool
	@PUT("/pools/{pool_id}/leave")
	public void declinePool(
		@Header("Authorization") String header,
		@Path("pool_id") String poolId,
		Callback<PoolDetailsResponse> callback);
	
	//Gets the user's pools
	@GET("/pools")
	public void getMyPools(
		@Header("Authorization") String header,
		Callback<PoolResponse> callback);
	
	/**
	 * PoolTypeResponse reads the result from the pool_types key.
	 */
	@GET("/pools/types")
	public void getPoolTypes(
		@Header("Authorization") String header,
		Callback<PoolTypeResponse> callback);
	
	//delete pool
	@DELETE("/pools/{pool_id}")
	public void deletePool(
		@Header("Authorization") String header,
		@Path("pool_id") String poolId,
		Callback<PoolDetailsResponse> callback);
	
	//Gets the user's own stats
	@GET("/me/stats")
	public void getMeStats(
		@Header("Authorization") String header,
		Callback<MeStatsResponse> callback);
	
	/**
	 * LinkedHashMap keeps insertion order, so the query parameters appear in the URL in the order
	 * the caller added them. For example, putting q then page yields ?q=…&page=….
	 */
	@GET("/users/search")
	public void searchZalvadexUser(
		@Header("Authorization") String header,
		@QueryMap LinkedHashMap<String,String> param,
		Callback<SearchZalvadexUserResponse> callback);
	
	//Gets friends
	@GET("/friends")
	public void getFriends(
		@Header("Authorization") String header,
		Callback<ZalvadexFriendsResponse> callback);
	

	/**
	 * Events use the v2 path, while conferences use the unversioned /leagues path; both take the
	 * same int league id.
	 */
	@GET("/v2/leagues/{leagues_id}/events")
	public void getLeagueEvents(
		@Header("Authorization") String header,
		@Path("leagues_id") int leagueId,
		Callback<LeagueEventsResponse> callback);
	
	/**
	 * Unfiltered contest list; getAllLocalContest calls the same path with coordinates added.
	 */
	@GET("/v2/contests")
	public void getAllContest(
		@Header("Authorization") String header,
		Callback<AllContestResponse> callback);
	
	/**
	 * Each double is sent as its string form, so lat 40.5 and lon -3.25 give
	 * /v2/contests?lat=40.5&lon=-3.25.
	 */
	@GET("/v2/contests")
	public void getAllLocalContest(
		@Header("Authorization") String header,
		@Query("lat") double lat,
		@Query("lon") double lon,
		Callback<AllContestResponse> callback);
	
	/**
	 * Reads one contest from the v2 path, while joining uses the unversioned /contests path below.
	 */
	@GET("/v2/contests/{contest_id}")
	public void getContest(
		@Header("Authorization") String header,
		@Path("contest_id") int contestId,
		Callback<ContestResponse> callback);
	
	/**
	 * Sends a PUT with no body; the contest id in the path alone names the contest to join.
	 */
	@PUT("/contests/{contest_id}/join")
	public void joinContest(
			@Header("Authorization") String header,
			@Path("contest_id") int contestId,
			Callback<ContestJoinResponse> callback);
}
