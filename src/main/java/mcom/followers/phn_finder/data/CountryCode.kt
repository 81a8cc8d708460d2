package mcom.followers.phn_finder.data

//国家代码字段
class CountryCode(var code:String,var name:String) {
}
