/*
 * An empty class with no fields or methods.
 */
package com.galdavik.mychild.music.receiver;

public class DownLoadVideoReceiver {
}
