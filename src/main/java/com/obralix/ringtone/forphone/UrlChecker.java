/*
 * Picks a storage host and a server host for the user's country and writes them into
 * RequestConfig's static URL formats. Each candidate list comes from Logger.getCheckUrls. A single
 * candidate is used without probing; with several, each is timed one after another by downloading
 * a check file, failed probes are skipped and the lowest time wins. Nothing runs when
 * Logger.commonInfo is null, and a format is left unchanged when no host is chosen.
 */
package com.obralix.ringtone.forphone;

import java.util.List;

final class UrlChecker implements Runnable {
    @Override
    public void run() {
        String url = "";
        if (Logger.commonInfo == null) {
            return;
        }
        final String country = Preferences.getInstance().getCountry().toUpperCase();

        final List<String> checkUrls = Logger.getCheckUrls(country, Logger.commonInfo.getCheckStorage());
        final long start = System.currentTimeMillis();
        final String checkPath = "/ringstorage/check.txt";
        String errorUrl = "";
        String errorServer = "";
        if (checkUrls.size() == 1) {
            url = checkUrls.get(0);
        } else if (checkUrls.size() > 1) {
            // Only times below this starting value can be chosen. For example, probes of 300, -1
            // and 120 pick the third host and log the second as failed.
            long minTime = 100000;
            for (String pathUrl : checkUrls) {
                final long downTime = RingtoneService.measureDownloadTime(pathUrl + checkPath);
                if (downTime == -1) {
                    errorUrl += "," + pathUrl;
                    continue;
                }
                if (downTime < minTime) {
                    url = pathUrl;
                    minTime = downTime;
                }
            }
            Logger.logDebug("errorUrl: " + errorUrl);
            Logger.logDebug("All time: " + (System.currentTimeMillis() - start) + "ms");
        }
        if (!Logger.isBlank(url)) {
            // The chosen storage host sets both the popular and the default format.
            RequestConfig.formatPopular = url + "/ringstorage/";
            RequestConfig.formatDefault = RequestConfig.formatPopular;
            Logger.logDebug("Best Url: " + RequestConfig.formatDefault);
        }
        final List<String> serverUrls = Logger.getCheckUrls(country, Logger.commonInfo.getCheckServer());
        final String convertPath = "/ringtonegz/check.txt";
        // Cleared so a storage host chosen above is not reused for the server when there is no
        // server candidate or every server probe fails.
        url = "";
        if (serverUrls.size() == 1) {
            url = serverUrls.get(0);
        } else if (serverUrls.size() > 1) {
            final long startSV = System.currentTimeMillis();
            long minTime = 100000;
            for (String pathUrl : serverUrls) {
                final long downTime = RingtoneService.measureDownloadTime(pathUrl + convertPath);
                if (downTime == -1) {
                    errorServer += "," + pathUrl;
                    continue;
                }
                if (downTime < minTime) {
                    url = pathUrl;
                    minTime = downTime;
                }
            }
            Logger.logDebug("errorSV: " + errorServer);
            Logger.logDebug("All time SV: " + (System.currentTimeMillis() - startSV) + "ms");
        }
        // The chosen server host sets only formatFavorite, under the "/ringtonegz/rest/" path.
        if (!Logger.isBlank(url)) {
            RequestConfig.formatFavorite = url + "/ringtonegz/rest/";
            Logger.logDebug("Best SV: " + RequestConfig.formatFavorite);
        }
    }
}
