/*
 * Parses one comma-separated GPS record into fields. The fields are filled only when the record
 * has at least 17 values; otherwise every field keeps its default and isEmpty returns true.
 */
package com.solnevo.camera.gpsparser

import com.solnevo.camera.gpsparser.map.Converter

class GpsInfo constructor(data: String) {
    var id = ""
    var status=' '
    var nSind=' '
    var eWInd=' '
    var hour=0
    var minute=0
    var second=0
    var year=0
    var month=0
    var day=0
    var speed=0F
    var angle=0F
    var gsensorX=0
    var gsensorY=0
    var gsensorZ=0
    var latitude=0.0
    var longitude=0.0

    var mYear = 0
    var mMonth = 0
    var mDay = 0
    var mHour = 0
    var mMinute = 0
    var mSecond = 0

    fun isEmpty(): Boolean {
        // Returns true when either coordinate is exactly 0.0, which includes records too short to
        // parse.
        return !(latitude != 0.0 && longitude != 0.0)
    }

    override fun toString(): String {
        return String.format(
            "[id=%s,year=%s,month=%s,day=%s,hour=%s,minute=%s,second=%s,speed=%s,angle=%s,latitude=%s,longitude=%s,status=%s]",
            id,
            year,
            month,
            day,
            hour,
            minute,
            second,
            speed,
            angle,
            latitude,
            longitude,
            status
        )

    }

    init {
        val result = data.split(",")
        println("==================================size:$data")
        // Field order is: 0 id; 1 to 3 hour, minute and second; 4 to 6 year, month and day; 7 to 9
        // status, nSind and eWInd; 10 and 11 raw coordinates; 12 speed; 13 angle; 14 to 16
        // g-sensor axes. Fields past index 16 are ignored.
        if (result.size >= 17) {
            id=result[0]
            hour=toInt(result[1])
            minute=toInt(result[2])
            second=toInt(result[3])
            year=toInt(result[4])
            month=toInt(result[5])
            day=toInt(result[6])
            status=toChar(result[7])
            nSind=toChar(result[8])
            eWInd=toChar(result[9])
            speed=toFloat(result[12])
            angle=toFloat(result[13])
            gsensorX=toInt(result[14])
            gsensorY=toInt(result[15])
            gsensorZ=toInt(result[16])
            // Fields 10 and 11 go through Converter together, and latitude and longitude come from
            // its result, not from the raw text.
            val xLatLng= Converter.convert(toDouble(result[10]),toDouble(result[11]))
             latitude= xLatLng.latitude
             longitude= xLatLng.longitude
        }
    }

    /**
     * Each converter falls back to a zero value, so an unparsable field such as "abc" becomes 0
     * without failing the record.
     */
    private fun toInt(value:String):Int{
        return value.toIntOrNull() ?: 0
    }
    private fun toFloat(value:String):Float{
        return value.toFloatOrNull() ?: 0F
    }
    private fun toDouble(value:String):Double{
        return value.toDoubleOrNull() ?: 0.0
    }
    private fun toChar(value:String):Char{
        // Only the first character is kept, and an empty field becomes a space, matching the
        // default.
        return if(value.isNotEmpty()) value.toCharArray().first() else ' '
    }
}
