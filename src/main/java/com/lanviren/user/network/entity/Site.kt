package com.lanviren.user.network.entity

import java.io.Serializable

class Site : Serializable
