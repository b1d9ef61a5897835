package com.huantansheng.easyphotos.engine;

/**
 * Stand-in for the EasyPhotos album library's ImageEngine, the image loader an album is handed.
 * This stand-in's album is the system's own picker, which shows the pictures itself, so nothing is
 * asked of the engine.
 */
public interface ImageEngine {
}
