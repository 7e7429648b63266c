/*
 * Holds a HeaderData reference that Jackson leaves out of JSON.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonIgnore;

class HeaderHolder {

    @JsonIgnore
    HeaderData headerData;
}
