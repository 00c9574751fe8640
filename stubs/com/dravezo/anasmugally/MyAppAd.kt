// Stand-in for com.dravezo.anasmugally.MyAppAd (the maker's ad library; the app only names the type).
package com.dravezo.anasmugally

class MyAppAd
