/*
 * Asks ConnectivityManager for a Wi-Fi network. Once one becomes available, the callback binds the
 * whole process to it, so later network traffic from the app goes over Wi-Fi even when another
 * network is the default.
 */
package m.rxt.agreementslibrary

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

fun bindToWifi(context: Context){
    // Failures while getting the service or requesting the network, such as a missing
    // network-change permission, are printed and swallowed.
    try {
        val connect = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        connect.requestNetwork(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build(), object : ConnectivityManager.NetworkCallback() {

                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // bindProcessToNetwork exists only from API 23. On older devices the callback
                    // just logs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connect.bindProcessToNetwork(network)
                    }
                    println("===============网络切换到wifi")
                }


            }
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
