/*
 * Declares every HTTP endpoint the app calls as Retrofit methods. Each method returns a Call, so
 * nothing is sent until the caller executes or enqueues it. Relative paths are resolved against
 * whatever base URL the Retrofit instance was built with. Request and response types are shared
 * across endpoints: BaseResponse comes back from most writes, and CounterRequest feeds history
 * counters, summaries and epods alike. Four annotations shape each URL: @Path fills a placeholder,
 * @Query appends a parameter, @Body serializes an object through the configured converter, and
 * @Url replaces the whole path.
 */
package com.welrotec.intutracksct.Retrofit

import com.welrotec.intutracksct.Bean.Analytics.MainCountersResponse
import com.welrotec.intutracksct.Bean.AppUpdate.AppUpdateResponse
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlRequest
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlResponse
import com.welrotec.intutracksct.Bean.Chat.SupportChatResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentListResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.Bean.Covid.CovidLocRequest
import com.welrotec.intutracksct.Bean.DriverStatus.DriverStatusRequest
import com.welrotec.intutracksct.Bean.Epod.EpodResponse
import com.welrotec.intutracksct.Bean.Epod.Request.EpodRequest
import com.welrotec.intutracksct.Bean.Epod.SendOtpRequest
import com.welrotec.intutracksct.Bean.Filters.FilterRequest
import com.welrotec.intutracksct.Bean.Filters.FiltersResponse
import com.welrotec.intutracksct.Bean.GetLoc.LocResponse
import com.welrotec.intutracksct.Bean.HistoryCounters.HistoryCountersResponse
import com.welrotec.intutracksct.Bean.HomeTrips.HomeTripsResponse
import com.welrotec.intutracksct.Bean.IPT.AddTrip.TripRequest
import com.welrotec.intutracksct.Bean.IPT.Docks.CreateDockRequest
import com.welrotec.intutracksct.Bean.IPT.Docks.DockOutRequest
import com.welrotec.intutracksct.Bean.IPT.Docks.DockResponse
import com.welrotec.intutracksct.Bean.IPT.OpenTransactions.OpenTransactionsResponse
import com.welrotec.intutracksct.Bean.LocationUpdate.LocationUpdateGPSResquest
import com.welrotec.intutracksct.Bean.LocationUpdate.LocationUpdateRequest
import com.welrotec.intutracksct.Bean.Login.LoginRequest
import com.welrotec.intutracksct.Bean.Login.LoginResponse
import com.welrotec.intutracksct.Bean.Milestones.MilestoneResponse
import com.welrotec.intutracksct.Bean.Notification.Messages.MessageResponse
import com.welrotec.intutracksct.Bean.Notification.NotificationResponse
import com.welrotec.intutracksct.Bean.NotificationSettings.NotificationSettingsResponse
import com.welrotec.intutracksct.Bean.NotificationSettings.NotificationSettingsResult
import com.welrotec.intutracksct.Bean.Payment.CreateOrderRequest
import com.welrotec.intutracksct.Bean.Payment.CreateOrderResponse
import com.welrotec.intutracksct.Bean.Payment.PaymentRequest
import com.welrotec.intutracksct.Bean.Payment.PaymentResponse
import com.welrotec.intutracksct.Bean.Payment.TransactionResultRequest
import com.welrotec.intutracksct.Bean.ShareTrip.ShareTripRequest
import com.welrotec.intutracksct.Bean.ShareTrip.ShareTripResponse
import com.welrotec.intutracksct.Bean.Summary.CounterRequest
import com.welrotec.intutracksct.Bean.Summary.CounterResponse
import com.welrotec.intutracksct.Bean.Summary.SummaryResponse
import com.welrotec.intutracksct.Bean.Support.Tickets.CreateTicketRequest
import com.welrotec.intutracksct.Bean.Support.Tickets.ReopenTicketRequest
import com.welrotec.intutracksct.Bean.Support.Tickets.SupportTicketsResponse
import com.welrotec.intutracksct.Bean.Timeline.TimelineResponse
import com.welrotec.intutracksct.Bean.Trips.EndTripRequest
import com.welrotec.intutracksct.Bean.Trips.StartTripRequest
import com.welrotec.intutracksct.Bean.Trips.TripsResponse
import com.welrotec.intutracksct.Bean.Unlock.UnlockResponse

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface APIService {

    /**
     * UMS APIS
     */
    @POST("login")
    fun Login(@Body loginRequest: LoginRequest) : Call<LoginResponse>

    /**
     * Takes no arguments yet yields the same LoginResponse as Login, so callers can handle both
     * sign-in routes with one result type.
     */
    @GET("generatetoken_app")
    fun LoginSSO() : Call<LoginResponse>

    @GET("consents")
    fun GetConsentList() : Call<ConsentListResponse>

    /**
     * Uses the same "consents" path as GetConsentList but with POST and a body, and returns the
     * same ConsentListResponse.
     */
    @POST("consents")
    fun GetConsentStatus(@Body consentListRequest: ConsentStatusRequest) : Call<ConsentListResponse>

    @GET
    fun Unlock(@Url url: String?) : Call<UnlockResponse>

    @GET("trips/filters")
    fun GetFilters() : Call<FiltersResponse>

    @GET("notifications")
    fun GetNotificationSettings() : Call<NotificationSettingsResponse>

    /**
     * The whole list is sent as the request body rather than being wrapped in a request object.
     */
    @POST("notifications")
    fun SendNotificationSettings(@Body notificationSettings: ArrayList<NotificationSettingsResult>) : Call<BaseResponse>

    /**
     * Retrofit omits a null query value, so a null deviceId sends only state; ToggleLock("D1",
     * "x") requests devices/toggle_state?device_id=D1&state=x.
     */
    @GET("devices/toggle_state")
    fun ToggleLock(@Query("device_id") deviceId: String?,
                   @Query("state") state: String) : Call<BaseResponse>

    @POST("epods/trigger_otp")
    fun SendOTP(@Body sendOtpRequest: SendOtpRequest) : Call<BaseResponse>

    @POST("epods/update")
    fun UpdateEpod(@Body epodRequest: EpodRequest) : Call<BaseResponse>

    @POST("accounts/generate_order_id")
    fun GetOrderId(@Body createOrderRequest: CreateOrderRequest): Call<CreateOrderResponse>

    @POST("accounts/calculate_amount")
    fun GetPaymentDetails(@Body paymentRequest: PaymentRequest): Call<PaymentResponse>

    @POST("accounts/transaction_response")
    fun TransactionResult(@Body transactionResultRequest: TransactionResultRequest): Call<BaseResponse>

    /**
     * The version string is substituted into the path, so GetAppUpdate("2.1") requests
     * app_latest_version_check/2.1.
     */
    @GET("app_latest_version_check/{app_ver}")
    fun GetAppUpdate(@Path("app_ver") app_ver: String) : Call<AppUpdateResponse>

    /**
     * TRIP MANAGEMENT APIS
     */
    @GET("trips/timeline")
    fun GetTimeline(@Query("date") date: Long): Call<TimelineResponse>

    @GET("trips/single_trip")
    fun GetTripByDetails(@Query("query") type: String?): Call<HomeTripsResponse>

    /**
     * The running=true query is fixed in the path string, and Retrofit keeps it alongside any
     * annotated parameters; GetHistoryCounters below posts to the same path without it.
     */
    @GET("trips/info?running=true")
    fun GetCounters() : Call<CounterResponse>

    @POST("trips/info")
    fun GetHistoryCounters(@Body counterBody: CounterRequest): Call<HistoryCountersResponse>

    @GET("ipt/docks/unassigned/trips")
    fun GetOpenTransactions(@Query("warehouse") warehouse_code: String): Call<OpenTransactionsResponse>

    @GET("ipt/docks")
    fun GetDocks(@Query("warehouse") warehouse_code: String): Call<DockResponse>

    @GET("status/milestones/{id}")
    fun GetMilestones(@Path("id") id: String?): Call<MilestoneResponse>

    /**
     * Parameter order differs from placeholder order, with dockid first in the signature but last
     * in the URL; AssignDock("D7", "T3", "B1", "W1") requests
     * ipt/docks/T3/assign/D7?dock=B1&warehouse=W1.
     */
    @PATCH("ipt/docks/{tripId}/assign/{dockid}")
    fun AssignDock(@Path("dockid") dockid: String, @Path("tripId") tripId: String, @Query("dock") dock_name: String, @Query("warehouse") warehouse: String): Call<BaseResponse>

    /**
     * The body and the warehouse query are independent, so the warehouse is not taken from the
     * request object.
     */
    @POST("ipt/docks/new")
    fun CreateDock(@Body createDockRequest: CreateDockRequest, @Query("warehouse") warehouse: String): Call<BaseResponse>

    @POST("ipt/trips/submit/new")
    fun AddTrip(@Body tripRequest: TripRequest, @Query("warehouse") warehouse: String): Call<BaseResponse>

    /**
     * The dock is identified in the path and the trip in the query, while a TripRequest body is
     * also sent; DockOut below follows the same layout with its own body type.
     */
    @POST("ipt/docks/{dock_id}/dockin")
    fun DockIn(@Path("dock_id") dockId: String, @Query("tripId") tripId: String, @Body tripRequest: TripRequest) : Call<BaseResponse>

    @POST("ipt/docks/{dock_id}/dockout")
    fun DockOut(@Path("dock_id") dockId: String, @Query("tripId") tripId: String, @Body dockOutRequest: DockOutRequest) : Call<BaseResponse>

    @POST("trips/covid/quarantine_location_update")
    fun CovidLocUpdate(@Body covidLocRequest: CovidLocRequest) : Call<BaseResponse>

    /**
     * SUMMARY APIS
     */

    @GET("trips/single_trip/{id}")
    fun GetSingleTrip(@Path("id") id: String?) : Call<HomeTripsResponse>

    /**
     * Combines a caller-supplied URL with a CounterRequest body, the same body type used by
     * GetHistoryCounters and GetEpod.
     */
    @POST
    fun GetSummary(@Url url: String?, @Body counterBody: CounterRequest) : Call<SummaryResponse>

    @POST("epods")
    fun GetEpod(@Body counterBody: CounterRequest) : Call<EpodResponse>

    /**
     * Home APIS
     */

    @GET("notifications/list")
    fun GetMesaages() : Call<MessageResponse>

    /**
     * The type argument is non-null, so the parameter is always present in the query.
     */
    @GET("notifications/get")
    fun GetNotifications(@Query("type") type: String) : Call<NotificationResponse>


    /**
     * Shares the status prefix with GetMilestones but returns location data for the id.
     */
    @GET("status/{id}")
    fun GetLocation(@Path("id") id: String?): Call<LocResponse>

    /**
     * Like Unlock, the full target comes from the caller, so this interface fixes no path for it.
     */
    @GET
    fun GetMainCounters(@Url url: String?): Call<MainCountersResponse>

    /**
     * All three fetch calls post to trips/fetch and differ only in the fixed response_type and
     * flag queries; this one sends no body despite using POST.
     */
    @POST("trips/fetch?response_type=APP_TRIPS&submit=true")
    fun GetTrips() : Call<TripsResponse>

    /**
     * Home and history fetches take the same FilterRequest and return the same HomeTripsResponse;
     * only the home call adds running=true.
     */
    @POST("trips/fetch?response_type=APP_HOME&running=true")
    fun GetHomeTrips(@Body filterRequest: FilterRequest) : Call<HomeTripsResponse>

    @POST("trips/fetch?response_type=APP_HISTORY")
    fun GetHistoryTrips(@Body filterRequest: FilterRequest) : Call<HomeTripsResponse>

    /**
     * DRIVER APIS
     */

    @POST("trips/start")
    fun StartTrip(@Body addTripRequest: StartTripRequest)  : Call<BaseResponse>

    /**
     * Pairs with StartTrip; both return only a BaseResponse, so no trip data comes back from
     * either.
     */
    @POST("trips/end")
    fun EndTrip(@Body endTripRequest: EndTripRequest) : Call<BaseResponse>

    @POST("trips/status_update")
    fun PushStatus(@Body statusRequest: DriverStatusRequest) : Call<BaseResponse>

    /**
     * Unlike the other driver writes, this returns a dedicated ShareTripResponse instead of
     * BaseResponse.
     */
    @POST("trips/generatepubliclink")
    fun ShareTrip(@Body shareTripRequest: ShareTripRequest) : Call<ShareTripResponse>

    @POST("status/manual_update")
    fun LocationUpdate(@Body locationUpdateReq: LocationUpdateRequest) : Call<BaseResponse>

    /**
     * Differs from LocationUpdate only in path and body type.
     */
    @POST("status/manual_update_loc")
    fun LocationUpdateGPS(@Body locationUpdateGPSResquest: LocationUpdateGPSResquest) : Call<BaseResponse>

    /**
     * SUPPORT APIS
     */

    @GET("support/tickets")
    fun GetTickets(@Query("state") state: String, @Query("ticket_id") ticketId: String?): Call<SupportTicketsResponse>

    /**
     * A null ticketId makes Retrofit leave the ticket_id parameter off.
     */
    @GET("support/tickets/chat")
    fun GetChat(@Query("ticket_id") ticketId: String?): Call<SupportChatResponse>

    @POST("support/tickets")
    fun CreateNewTicket(@Body createTicketRequest: CreateTicketRequest): Call<BaseResponse>

    /**
     * Returns a Base64ToUrlResponse rather than BaseResponse, so the caller receives data back
     * from this upload.
     */
    @POST("support/base64_to_url")
    fun Base64ToUrl(@Body base64ToUrlRequest: Base64ToUrlRequest) : Call<Base64ToUrlResponse>

    /**
     * Reopening posts to a sub-path of the ticket endpoint used by CreateNewTicket.
     */
    @POST("support/tickets/reopen")
    fun ReOpenTicket(@Body reopenTicketRequest: ReopenTicketRequest): Call<BaseResponse>
}
