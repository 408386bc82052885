/*
 * Basic rules are always present, while the group rule list, read from JSON key team, may be null.
 */
package com.belvotia.community.model

import com.google.gson.annotations.SerializedName

data class RuleContent(
    @SerializedName("basic") val basicRuleList: List<Rule>,
    @SerializedName("team") val groupRuleList: List<Rule>?
)
