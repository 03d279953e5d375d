/*
 * Keeps a programme guide fetched from a URL up to date and answers current-programme queries.
 * Building the object launches a GlobalScope job on the IO dispatcher that runs initEpg. initEpg
 * polls the API every ten seconds and replaces the volatile epg field, which getCurrentProgram
 * reads from any thread. HTTP and JSON parse errors are reported to the listener, and
 * releaseEpgProvider cancels the polling.
 */
package ru.welsavia.channelone.tv1player.epg

import com.google.gson.stream.MalformedJsonException

import java.util.NoSuchElementException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.HttpRequestException
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.awaitResponse

class EpgProvider(val url: String,
                  private val epgApiListener: EpgApiListener) {

    companion object

    @Volatile
    private var epg: Epg? = null
    /**
     * Polling starts as soon as the object is built, with no separate start call, and runs until
     * releaseEpgProvider cancels it.
     */
    private val job: Job = GlobalScope.launch(Dispatchers.IO) {
        initEpg()
    }

    fun getCurrentProgram(): Program {
            return try {
                // Before the first successful fetch, or when the guide has no current entry, an
                // empty program is returned instead of an exception.
                epg?.getCurrentProgram() ?: Program.emptyProgram()
            } catch (e: NoSuchElementException) {
                Program.emptyProgram()
            }
        }

    suspend fun initEpg() {
        coroutineScope {
            // An empty URL ends the job at once and leaves epg null, so every query yields an
            // empty program.
            if (url.isEmpty()) return@coroutineScope
            // Refresh the EPG every 10 seconds until the scope is cancelled
            while (isActive) {
                try {
                    val getEpgRequest = RetrofitSimpleClient.getClient().create(EpgApi::class.java).getEpg(url)
                    val response = getEpgRequest.awaitResponse()
                    Loggi.d("GET_EPG task completed")
                    // A null body sets epg back to null, and a missing currentTs is passed as 0.
                    epg = response.body()?.let { EpgMapper.map(it, it.currentTs?.toLong() ?: 0) }
                } catch (e: HttpRequestException) {
                    Loggi.w("Epg response has http error")
                    epgApiListener.onEpgApiRequestHttpErrorCode(e.code, url, e)
                } catch (e: MalformedJsonException) {
                    Loggi.w("Epg response parse error. " + e.message)
                    epgApiListener.onEpgApiParseResponseError(url, e)
                } catch (e: Exception) {
                    // Other failures are only logged, and the previous guide stays in place until
                    // a later fetch succeeds.
                    Loggi.w("Epg is unavailable", e.toString())
                }

                // The delay is a cancellation point, so job.cancel stops the loop here.
                delay(10000)
            }
        }
    }

    fun releaseEpgProvider() {
        Loggi.d("Release epg provider")
        job.cancel()
    }

}
