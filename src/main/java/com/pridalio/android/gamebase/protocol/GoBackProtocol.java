package com.pridalio.android.gamebase.protocol;

/**
 * The web view command that goes back a page, or closes the web view on the first page (gamebase://goback).
 */
public final class GoBackProtocol {
}
