package com.pelrovan.easyalarm;

public class SettingsHelper {
}
