package app.file;

import com.bumptech.glide.load.ResourceDecoder;

import app.options.DecodeOptions;

import app.resource.Resource;

import java.io.File;

/**
 * Decodes a file into a resource holding that same file.
 */
public class FileModelLoader implements ResourceDecoder<File, File> {
    @Override
    public Resource<File> decode(File model, int width, int height, DecodeOptions options) {
        // Nothing is decoded: the file itself becomes the resource, so width, height and options
        // are ignored.
        return new FileDataFetcher(model);
    }

    @Override
    public boolean handles(File model, DecodeOptions options) {
        // Accepts every file regardless of options.
        return true;
    }
}
