/*
 * Builds the backend client. Each getAPIService call makes a new OkHttp client with basic logging,
 * adds RxJava2 call adapters and Gson conversion, and returns a RequestAPI proxy whose calls yield
 * Observables.
 */
package net.ralnovio.viefit.apiCall

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class APICalls {

    /**
     * When the system property is set it replaces the fallback base URL. It is read once, when the
     * APICalls instance is created.
     */
    private val baseURL = System.getProperty("viefit.api.url") ?: "https://backend.example"

    fun getAPIService(): RequestAPI {

        val interceptor = HttpLoggingInterceptor()
        // Headers and bodies carry tokens and passwords, so only request and response lines are logged
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build()

        val retrofit = Retrofit.Builder()
                .baseUrl(baseURL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit.create<RequestAPI>(RequestAPI::class.java)
    }

}
