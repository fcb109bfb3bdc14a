/* Stand-in for MaterialStyledDialogs (no registry serves it): the dialog's header style. */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    HEADER_WITH_ICON, HEADER_WITH_TITLE
}
