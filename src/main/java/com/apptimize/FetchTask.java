/*
 * Holds the ContentFetcher that a batch of fetches reports its callbacks back to.
 */
package com.apptimize;

/**
 * A batch of fetches started by a ContentFetcher; its callbacks report back to that fetcher.
 */
class FetchTask {
    ContentFetcher fetcher;
}
