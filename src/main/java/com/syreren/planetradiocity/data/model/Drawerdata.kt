/*
 * Plain holder pairing a drawer item's label with an Int icon value.
 */
package com.syreren.planetradiocity.data.model

class Drawerdata (

    var itemName: String,
    var itemIcon: Int

)
