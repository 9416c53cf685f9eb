package com.belsator.abertis.aae.services;

/**
 * The service that downloads the game's expansion file.
 */
public class DownloaderService extends com.google.android.vending.expansion.downloader.impl.DownloaderService {
}
