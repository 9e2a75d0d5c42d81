package com.lanviren.user.network.entity

class Shift
