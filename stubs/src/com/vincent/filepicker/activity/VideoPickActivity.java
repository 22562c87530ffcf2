// Stand-in for the file picker library com.vincent.filepicker: picks video files from external
// storage and returns them under "ResultPickVideo". Not the library's code.
package com.vincent.filepicker.activity;

import com.vincent.filepicker.filter.entity.VideoFile;

import java.util.Arrays;
import java.util.List;

public class VideoPickActivity extends BasePickActivity<VideoFile> {

    private static final List<String> EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "mkv", "avi", "webm", "mov", "mpg", "mpeg", "wmv", "flv", "ts");

    @Override
    protected boolean accepts(String fileName) {
        return EXTENSIONS.contains(extensionOf(fileName));
    }

    @Override
    protected VideoFile createFile(String path) {
        return new VideoFile(path);
    }

    @Override
    protected String resultKey() {
        return "ResultPickVideo";
    }
}
