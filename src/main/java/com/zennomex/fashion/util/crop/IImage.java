package com.zennomex.fashion.util.crop;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
