/*
 * Passes a File through unchanged: decode wraps the source in a FileResource whatever the size or
 * options, and handles accepts every source.
 */
package app.file;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/**
 * Decodes a file into a resource holding that same file.
 */
public class FileDecoder implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return new com.bumptech.glide.load.resource.file.FileResource(source);
    }

    @Override
    public boolean handles(File source, Options options) {
        return true;
    }
}
