package com.dravaren.vtbrsdk.model;

/**
 * Extra data of the current book, held by VTRecognizeMgr.
 */
public class BookExtraData {
}
