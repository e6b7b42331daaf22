/*
 * Puts each server call behind one method. The method optionally raises the shared progress
 * dialog, adds any stored values the request needs, enqueues it on Retrofit and leaves the reply
 * to a callback object. ResponseCallback, for example, dismisses the dialog, updates credits on a
 * true status and hands the body to the caller's ResponseListener. The Retrofit service is held in
 * the companion, so constructing any APIUtility rebuilds it for every instance with the token
 * stored at that moment. Only login goes through a separate service built from the username and
 * password.
 */
package com.welrotec.intutracksct.Retrofit.api

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import com.welrotec.intutracksct.Bean.Analytics.MainCountersResponse
import com.welrotec.intutracksct.Bean.AppUpdate.AppUpdateResponse
import com.welrotec.intutracksct.Bean.BaseResponse
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlRequest
import com.welrotec.intutracksct.Bean.Chat.ImageUpload.Base64ToUrlResponse
import com.welrotec.intutracksct.Bean.Chat.SupportChatResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentListResponse
import com.welrotec.intutracksct.Bean.Consent.ConsentStatusRequest
import com.welrotec.intutracksct.Bean.Epod.EpodResponse
import com.welrotec.intutracksct.Bean.Epod.Request.EpodRequest
import com.welrotec.intutracksct.Bean.Epod.SendOtpRequest
import com.welrotec.intutracksct.Bean.Filters.FilterRequest
import com.welrotec.intutracksct.Bean.Filters.FiltersResponse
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
import com.welrotec.intutracksct.Retrofit.APIService
import com.welrotec.intutracksct.Utilities.AppSingleton
import com.welrotec.intutracksct.prefs.Preferences

/**
 * The client the screens call: each method shows the shared progress dialog where its callback
 * hides it, then enqueues its APIService call. IPT calls send the stored WAREHOUSE.
 */
class APIUtility(context: Context) {

    /**
     * Receives a call's outcome as a nullable value. Because of the in variance, a listener
     * written for a supertype such as BaseResponse can be used where a listener for a subtype like
     * UnlockResponse is expected.
     */
    interface ResponseListener<in T> {
        fun onResult(result: T?)
    }

    companion object {
        const val tag = "APIUtility"

        /**
         * Shared by every instance and replaced each time one is constructed. Reading it before
         * any APIUtility has been built throws UninitializedPropertyAccessException.
         */
        lateinit var apiService: APIService

        /**
         * Static accessor for the log tag; ResponseCallback passes it to AppUtils.logDebug when a
         * call fails.
         */
        @JvmStatic
        fun getTag() = tag

        /**
         * Callbacks pass their own flag. True dismisses the shared dialog; false leaves it as it
         * is.
         */
        @JvmStatic
        fun hideLoading(loading: Boolean) {
            if (loading) SharedProgressDialog.dismiss()
        }

        /**
         * Copies the server's credit balance and expiry flag into the app-wide singleton; the
         * expiry flag becomes startBlocked.
         */
        @JvmStatic
        fun updateCredits(context: Context?, credits: String?, expired: Boolean) {
            AppSingleton.getInstance().credits = credits
            AppSingleton.getInstance().startBlocked = expired
        }
    }

    /**
     * Runs on every construction. TextUtils.isEmpty is true for a missing or empty token, and in
     * that case the service is built with null as its authorization value. A stored token abc
     * becomes "Bearer abc".
     */
    init {
        val token = Preferences.getString(context, "AUTH_TOKEN")
        apiService = ApiClient.createService(APIService::class.java, if (TextUtils.isEmpty(token)) null else "Bearer $token")
    }

    /**
     * Adapts a ResponseListener<T> to the ResponseListener<T?> that several callbacks take,
     * forwarding each result unchanged, null included. The wrapper is needed because, with in
     * variance, a listener of T is not a listener of T?.
     */
    private fun <T> nullable(listener: ResponseListener<T>): ResponseListener<T?> = object : ResponseListener<T?> {
        override fun onResult(result: T?) = listener.onResult(result)
    }

    /**
     * Builds its own service from the username and password instead of the shared token service.
     * It sends the app's versionName in the LoginRequest body.
     */
    fun login(context: Context, username: String, password: String, listener: ResponseListener<LoginResponse>) {
        SharedProgressDialog.show(context)
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        ApiClient.createAuthenticatedService(APIService::class.java, username, password)
            .Login(LoginRequest(version)).enqueue(LoginCallback(this, nullable(listener), context))
    }

    /**
     * Built with checkStatus false, so ResponseCallback passes the body to the listener even when
     * its status is false. Credits are updated only when the status is true.
     */
    fun getConsentList(context: Context, showLoading: Boolean, listener: ResponseListener<ConsentListResponse>) {
        if (showLoading) SharedProgressDialog.show(context)
        apiService.GetConsentList().enqueue(ResponseCallback(listener, context, false))
    }

    /**
     * Handled like getConsentList: a false status still reaches the listener rather than an alert.
     */
    fun getConsentStatus(context: Context, showLoading: Boolean, request: ConsentStatusRequest, listener: ResponseListener<ConsentListResponse>) {
        if (showLoading) SharedProgressDialog.show(context)
        apiService.GetConsentStatus(request).enqueue(ResponseCallback(listener, context, false))
    }

    /**
     * The url comes from the stored user's config: the first dynamic_urls entry named UNLOCK, or
     * null when there is none. That value is passed to Unlock unchanged.
     */
    fun unlock(context: Context, listener: ResponseListener<UnlockResponse>) {
        SharedProgressDialog.show(context)
        val url = Preferences.loadUser(context).config.dynamic_urls.firstOrNull { it.name == "UNLOCK" }?.url
        apiService.Unlock(url).enqueue(UnlockResponseCallback(context, listener))
    }

    fun getFilters(context: Context, listener: ResponseListener<FiltersResponse>) {
        apiService.GetFilters().enqueue(FiltersCallback(this, listener, context))
    }

    fun getNotificationSettings(context: Context, listener: ResponseListener<NotificationSettingsResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetNotificationSettings().enqueue(NotificationSettingsCallback(this, listener, context))
    }

    /**
     * The list of settings itself is the request body.
     */
    fun sendNotificationSettings(context: Context, request: ArrayList<NotificationSettingsResult>, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.SendNotificationSettings(request).enqueue(PlainBaseCallback(this, nullable(listener), context))
    }

    /**
     * deviceId may be null and is passed through as given.
     */
    fun toggleLock(context: Context, deviceId: String?, state: String, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.ToggleLock(deviceId, state).enqueue(StatusCreditsCallback(listener, context))
    }

    /**
     * Uses a ProgressDialog of its own rather than the shared one. The dialog is created even when
     * progressDialog is false and handed to the callback either way, so the callback receives a
     * dialog that may never have been shown.
     */
    fun sendOtp(context: Context, progressDialog: Boolean, request: SendOtpRequest, listener: ResponseListener<BaseResponse>) {
        val dialog = ProgressDialog(context)
        if (progressDialog) dialog.show()
        apiService.SendOTP(request).enqueue(ProgressBaseCallback(this, dialog, nullable(listener), context))
    }

    fun updateEpod(context: Context, request: EpodRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.UpdateEpod(request).enqueue(BaseResponseUncheckedCallback(listener, context))
    }

    fun getOrderId(context: Context, request: CreateOrderRequest, listener: ResponseListener<CreateOrderResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetOrderId(request).enqueue(CreateOrderCallback(this, listener, context))
    }

    fun getPaymentDetails(context: Context, request: PaymentRequest, listener: ResponseListener<PaymentResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetPaymentDetails(request).enqueue(PaymentCallback(this, listener, context))
    }

    fun transactionResult(context: Context, request: TransactionResultRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.TransactionResult(request).enqueue(CreditsCallback(this, nullable(listener), context))
    }

    /**
     * Shows no dialog, and only the listener reaches the callback; the context is not passed on.
     */
    fun getAppUpdate(context: Context, version: String, listener: ResponseListener<AppUpdateResponse>) {
        apiService.GetAppUpdate(version).enqueue(AppUpdateCallback(this, listener))
    }

    /**
     * date goes to GetTimeline as the Long it was given, with no conversion here.
     */
    fun getTimeline(context: Context, date: Long, listener: ResponseListener<TimelineResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetTimeline(date).enqueue(TimelineCallback(this, listener, context))
    }

    /**
     * Like getFilters above, getCounters and getHistoryCounters enqueue without showing the shared
     * dialog.
     */
    fun getCounters(context: Context, listener: ResponseListener<CounterResponse>) {
        apiService.GetCounters().enqueue(CounterCallback(this, listener, context))
    }

    fun getHistoryCounters(context: Context, request: CounterRequest, listener: ResponseListener<HistoryCountersResponse>) {
        apiService.GetHistoryCounters(request).enqueue(HistoryCountersCallback(this, listener, context))
    }

    /**
     * WAREHOUSE is read from preferences on each call. A newly stored warehouse therefore applies
     * to the next IPT request without rebuilding the service.
     */
    fun getOpenTransactions(context: Context, listener: ResponseListener<OpenTransactionsResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetOpenTransactions(Preferences.getString(context, "WAREHOUSE")).enqueue(OpenTransactionsCallback(this, listener, context))
    }

    fun getDocks(context: Context, listener: ResponseListener<DockResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetDocks(Preferences.getString(context, "WAREHOUSE")).enqueue(DockCallback(this, listener, context))
    }

    fun getMilestones(context: Context, id: String?, listener: ResponseListener<MilestoneResponse>) {
        apiService.GetMilestones(id).enqueue(MilestonesCallback(this, listener, context))
    }

    /**
     * The dock id, trip id and dock name all travel with the stored WAREHOUSE.
     */
    fun assignDock(context: Context, dockId: String, tripId: String, dockName: String, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.AssignDock(dockId, tripId, dockName, Preferences.getString(context, "WAREHOUSE")).enqueue(AssignDockCallback(this, listener, context))
    }

    fun createDock(context: Context, name: String, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.CreateDock(CreateDockRequest(name), Preferences.getString(context, "WAREHOUSE")).enqueue(CreateDockCallback(this, listener, context))
    }

    /**
     * The caller's TripRequest is the body, with the stored WAREHOUSE beside it.
     */
    fun addTrip(context: Context, request: TripRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.AddTrip(request, Preferences.getString(context, "WAREHOUSE")).enqueue(StatusCallback(listener, context))
    }

    /**
     * Sends a new, empty TripRequest as the body and, unlike assignDock and createDock, no
     * WAREHOUSE.
     */
    fun dockIn(context: Context, dockId: String, tripId: String, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.DockIn(dockId, tripId, TripRequest()).enqueue(DockInCallback(listener, context))
    }

    /**
     * The caller's DockOutRequest is the body, and dockId and tripId go as separate arguments; no
     * WAREHOUSE is sent.
     */
    fun dockOut(context: Context, request: DockOutRequest, dockId: String, tripId: String, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.DockOut(dockId, tripId, request).enqueue(DockOutCallback(listener, context))
    }

    /**
     * Fetches one trip into the same HomeTripsResponse type as the trip lists, but with the dialog
     * and a different callback class from getHomeTrips.
     */
    fun getSingleTrip(context: Context, id: String?, listener: ResponseListener<HomeTripsResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetSingleTrip(id).enqueue(HomeTripsCallback(this, listener, context))
    }

    /**
     * url is the first argument to GetSummary and the CounterRequest window the second. No dialog
     * is shown.
     */
    fun getSummary(context: Context, request: CounterRequest, url: String?, listener: ResponseListener<SummaryResponse>) {
        apiService.GetSummary(url, request).enqueue(SummaryCallback(this, listener, context))
    }

    /**
     * Uses ResponseCallback with its default checkStatus true. A false status shows the server
     * message in an alert and the listener is not called. HTTP 402 and 403 broadcast
     * CREDITS_EXPIRED and LOGOUT instead of alerting.
     */
    fun getEpod(context: Context, showLoading: Boolean, request: CounterRequest, listener: ResponseListener<EpodResponse>) {
        if (showLoading) SharedProgressDialog.show(context)
        apiService.GetEpod(request).enqueue(ResponseCallback(listener, context))
    }

    fun getMessages(context: Context, listener: ResponseListener<MessageResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetMesaages().enqueue(MessagesCallback(this, listener, context))
    }

    /**
     * Same checked ResponseCallback handling as getEpod; type is passed straight to
     * GetNotifications.
     */
    fun getNotifications(context: Context, showLoading: Boolean, type: String, listener: ResponseListener<NotificationResponse>) {
        if (showLoading) SharedProgressDialog.show(context)
        apiService.GetNotifications(type).enqueue(ResponseCallback(listener, context))
    }

    fun getMainCounters(context: Context, url: String?, listener: ResponseListener<MainCountersResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetMainCounters(url).enqueue(MainCountersCallback(this, listener, context))
    }

    /**
     * Same checked handling as getEpod, so a false status never reaches the listener.
     */
    fun getTrips(context: Context, showLoading: Boolean, listener: ResponseListener<TripsResponse>) {
        if (showLoading) SharedProgressDialog.show(context)
        apiService.GetTrips().enqueue(ResponseCallback(listener, context))
    }

    /**
     * Shows no dialog and uses a callback class separate from getSingleTrip's; getHistoryTrips
     * below likewise enqueues without the dialog.
     */
    fun getHomeTrips(context: Context, request: FilterRequest, listener: ResponseListener<HomeTripsResponse>) {
        apiService.GetHomeTrips(request).enqueue(HomeTripsNoLoaderCallback(this, listener, context))
    }

    fun getHistoryTrips(context: Context, request: FilterRequest, listener: ResponseListener<HomeTripsResponse>) {
        apiService.GetHistoryTrips(request).enqueue(HistoryTripsCallback(this, listener, context))
    }

    fun startTrip(context: Context, request: StartTripRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.StartTrip(request).enqueue(StartTripCallback(this, listener, context))
    }

    fun endTrip(context: Context, request: EndTripRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.EndTrip(request).enqueue(EndTripCallback(this, listener, context))
    }

    fun shareTrip(context: Context, request: ShareTripRequest, listener: ResponseListener<ShareTripResponse>) {
        SharedProgressDialog.show(context)
        apiService.ShareTrip(request).enqueue(ShareTripCallback(this, nullable(listener), context))
    }

    fun updateLocation(context: Context, request: LocationUpdateRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.LocationUpdate(request).enqueue(DefaultBaseCallback(this, nullable(listener), context))
    }

    /**
     * Unlike updateLocation, sends without the dialog and through a different callback class.
     */
    fun updateLocationGps(context: Context, request: LocationUpdateGPSResquest, listener: ResponseListener<BaseResponse>) {
        apiService.LocationUpdateGPS(request).enqueue(UnflaggedBaseCallback(this, nullable(listener), context))
    }

    /**
     * state and ticketId go to GetTickets as given; ticketId may be null.
     */
    fun getTickets(context: Context, state: String, ticketId: String?, listener: ResponseListener<SupportTicketsResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetTickets(state, ticketId).enqueue(SupportTicketsCallback(this, listener, context))
    }

    /**
     * ChatActivity builds its message list from this result.
     */
    fun getChat(context: Context, ticketId: String?, listener: ResponseListener<SupportChatResponse>) {
        SharedProgressDialog.show(context)
        apiService.GetChat(ticketId).enqueue(SupportChatCallback(this, listener, context))
    }

    /**
     * CreateTicketActivity calls this, then shows the message and finishes once the listener
     * fires.
     */
    fun createNewTicket(context: Context, request: CreateTicketRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.CreateNewTicket(request).enqueue(CreateTicketCallback(listener, context))
    }

    /**
     * ChatActivity sends a base64 JPEG here and uses the first returned location as the url of an
     * image message.
     */
    fun base64ToUrl(context: Context, request: Base64ToUrlRequest, listener: ResponseListener<Base64ToUrlResponse>) {
        SharedProgressDialog.show(context)
        apiService.Base64ToUrl(request).enqueue(Base64UrlCallback(listener, context))
    }

    /**
     * Called from ChatActivity's reopen bar, which hides itself once the listener fires.
     */
    fun reOpenTicket(context: Context, request: ReopenTicketRequest, listener: ResponseListener<BaseResponse>) {
        SharedProgressDialog.show(context)
        apiService.ReOpenTicket(request).enqueue(ReopenTicketCallback(listener, context))
    }
}
