// Stand-in for the file picker library com.vincent.filepicker: picks image files from external
// storage and returns them under "ResultPickImage". Not the library's code.
package com.vincent.filepicker.activity;

import com.vincent.filepicker.filter.entity.ImageFile;

import java.util.Arrays;
import java.util.List;

public class ImagePickActivity extends BasePickActivity<ImageFile> {

    private static final List<String> EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    @Override
    protected boolean accepts(String fileName) {
        return EXTENSIONS.contains(extensionOf(fileName));
    }

    @Override
    protected ImageFile createFile(String path) {
        return new ImageFile(path);
    }

    @Override
    protected String resultKey() {
        return "ResultPickImage";
    }
}
