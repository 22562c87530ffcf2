// Stand-in for the styled dialog library com.github.javiersantos.materialstyleddialogs: the dialog
// styles. Not the library's code.
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_TITLE
}
