/*
 * Builds attribute maps for ad lifecycle steps and reports every one under the single event name
 * advertEventNameMain through YandexMetrica. Each sender other than sendEvent skips null inputs,
 * and every method catches exceptions, so a reporting failure is only printed and never reaches
 * the caller. Most senders send a one-entry map from a step constant to the caller's value; show,
 * load-error and watch-error events nest a second map inside.
 */
package com.nortaro.tvhd.ima;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public abstract class AdvertasingStatisticsReporter {
    /**
     * The only event name sent; all the other constants become keys inside its attribute map.
     */
    public static String advertEventNameMain= "Показ рекламы";
    public static String advertEventNameRequested= "запрошен";
    public static String advertEventNameRecivied= "получен";
    public static String advertEventNameBadRecivied= "нет рекламы";
    public static String advertEventNameShow= "показан";
    public static String firstQuartile= "досмотр 25%";
    public static String midQuartile= "досмотр 50%";
    public static String thirdQuartile= "досмотр 75%";
    public static String endQuartile= "досмотр 100%";
    public static String skippedName= "пропущен";
    public static String errorLoadName= "ошибка загрузки";
    public static String errorWatchName= "ошибка показа";
    public static String advertEventNameMoreDetails= "клик сайт";

    public static void sendEvent(Map data){
        try {
            // Catching here keeps a failure in the reporting library from stopping the caller.
            YandexMetrica.reportEvent(advertEventNameMain,data);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Requested, received, no-ad, skipped and click senders all share this shape: a one-entry map
     * keyed by their constant, sent only when data is non-null.
     */
    public static void sendRequestAdvertasing(String data){
        try {
            if(data != null){
                Map dates=new HashMap<>();
                dates.put(advertEventNameRequested,data);
                sendEvent(dates);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public static void sendRecivied(String data){
        try {
            if(data != null){
                Map dates=new HashMap<>();
                dates.put(advertEventNameRecivied,data);
                sendEvent(dates);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public static void sendBadRecivied(String data){
        try {
            if (data != null) {
                Map dates = new HashMap<>();
                dates.put(advertEventNameBadRecivied, data);
                sendEvent(dates);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument becomes a key rather than a value: it maps to a fixed value next to three fixed
     * context entries, and that whole map is nested under advertEventNameShow, e.g. "x" gives
     * {advertEventNameShow: {three fixed entries, x: "Первый"}}.
     */
    public static void sendShowAds(String p_r_e_r_o_l_l){
        try {
            if(p_r_e_r_o_l_l != null){
                Map dates=new HashMap<>();
                dates.put("режим","онлайн");
                dates.put("тип блока","видео");
                dates.put("положение блока","пре");
                dates.put(p_r_e_r_o_l_l,"Первый");

                Map map=new HashMap<>();
                map.put(advertEventNameShow,dates);
                sendEvent(map);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The four quartile senders differ only in the key they pass; the null checks happen in
     * sendQuartile.
     */
    public static void sendFirstQuartile(String data){
        sendQuartile(firstQuartile,data);
    }

    public static void sendMidQuartile(String data){
        sendQuartile(midQuartile,data);
    }

    public static void sendThirdQuartile(String data){
        sendQuartile(thirdQuartile,data);
    }

    public static void sendCompleteQuartile(String data){
        sendQuartile(endQuartile,data);
    }

    public static void sendQuartile(String name, String data){
        try {
            // Both the key and the value must be non-null, otherwise nothing is sent.
            if(name != null && data != null){
                Map dates=new HashMap<>();
                dates.put(name,data);
                sendEvent(dates);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public static void sendSkipped(String data){
        try {
            if (data != null) {
                Map dates = new HashMap<>();
                dates.put(skippedName, data);
                sendEvent(dates);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nests block_id to data under errorLoadName, e.g. ("b1", "timeout") sends {errorLoadName:
     * {b1: "timeout"}}.
     */
    public static void sendLoadError(String block_id, String data){
        try {
            if(block_id != null && data != null){
                Map dates=new HashMap<>();
                Map map=new HashMap<>();
                map.put(block_id,data);
                dates.put(errorLoadName,map);
                sendEvent(dates);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Same nested shape as sendLoadError, but under errorWatchName.
     */
    public static void sendWatchError(String block_id, String data){
        try {
            if(block_id != null && data != null){
                Map dates=new HashMap<>();
                Map map=new HashMap<>();
                map.put(block_id,data);
                dates.put(errorWatchName,map);
                sendEvent(dates);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public static void sendMoreDetails(String data){
        try {
            if (data != null) {
                Map dates = new HashMap<>();
                dates.put(advertEventNameMoreDetails, data);
                sendEvent(dates);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
