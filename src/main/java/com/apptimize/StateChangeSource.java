/*
 * Three causes of a config state change, compared as enum constants.
 */
package com.apptimize;

/**
 * Why a config state changed: NOTIFY also tells the experiment listeners, SILENT skips the state handling.
 */
enum StateChangeSource {
    DEFAULT, NOTIFY, SILENT
}
