package com.garbenia.games.capsracing.android;

/**
 * The activity information that the download handlers read, under the name they import.
 */
public interface ActInfo extends com.garbenia.capsracing.interfaces.ActInfo {
}
