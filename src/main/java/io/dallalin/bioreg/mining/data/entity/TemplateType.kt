package io.dallalin.bioreg.mining.data.entity

/**
 * Plain class: equals and hashCode use identity, not id or shortname.
 */
class TemplateType (
        var id: Int,
        var template: String,
        var shortname: String
)
