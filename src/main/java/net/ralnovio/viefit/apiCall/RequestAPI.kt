/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which APICalls.getAPIService
 * turns into a working client. Each returned Observable makes its request when subscribed, and a
 * failure arrives as an error that ApiError can reduce to a message. Endpoints with an
 * Authorization parameter expect the caller to pass the full header value. Registration, user
 * lookup, invite checks, token and password-reset requests send no header.
 */
package net.ralnovio.viefit.apiCall

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RequestAPI {

	/**
	 * Each path starts with a slash, so Retrofit resolves it from the root of the base URL's host
	 * and drops any path in the base URL.
	 */
	@POST("/api/devices")
	fun addDevice(@Header("Authorization") auth: String, @Body deviceId: JsonObject): Observable<UserDetails>

	@GET("/api/isUserPresent/")
	fun checkUserExists(@Query("email") userEmail: String): Observable<JsonObject>

	@GET("/api/isInviteValid/")
	fun checkUserOTPISValid(@Query("email") userEmail: String, @Query("invite_code") otp: String): Observable<JsonObject>

	@POST("/api/invites")
	fun createInvite(@Header("Authorization") auth: String, @Body details: JsonObject): Observable<JsonObject>

	@GET("/api/profile")
	fun fetchUserDetails(@Header("Authorization") auth: String): Observable<UserDetails>

	@POST("/oauth/token")
	fun getAuthToken(@Body details: JsonObject): Observable<JsonObject>

	@GET("/api/invites")
	fun getInvitesList(@Header("Authorization") auth: String): Observable<JsonArray>

	@GET("/api/points/date_wise")
	fun getPointsDetailByDate(@Header("Authorization") auth: String): Observable<PointsByDate>

	@GET("/api/points")
	fun getPointsDetails(@Header("Authorization") auth: String): Observable<JsonObject>

	@POST("/api/register")
	fun registerUser(@Body registerInfo: JsonObject): Observable<JsonObject>

	@POST("/api/resetrequests")
	fun requestRemoveDevice(@Header("Authorization") auth: String): Observable<JsonObject>

	@POST("/api/password/email")
	fun resetPasswordRequest(@Body email: JsonObject): Observable<ResetRequestResponse>

	@POST("/api/dataset/steps")
	fun stepsCount(@Header("Authorization") auth: String, @Body details: JsonArray): Observable<SyncResult>
}
