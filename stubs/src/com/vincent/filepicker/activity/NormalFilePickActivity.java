// Stand-in for the file picker library com.vincent.filepicker: picks files whose names end with
// one of the "Suffix" extra's strings and returns them under "ResultPickFILE". Not the library's
// code.
package com.vincent.filepicker.activity;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.util.Locale;

public class NormalFilePickActivity extends BasePickActivity<NormalFile> {

    @Override
    protected boolean accepts(String fileName) {
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        // Without a suffix list every file is offered.
        if (suffixes == null || suffixes.length == 0) {
            return true;
        }
        String name = fileName.toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (name.endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected NormalFile createFile(String path) {
        return new NormalFile(path);
    }

    @Override
    protected String resultKey() {
        return "ResultPickFILE";
    }
}
