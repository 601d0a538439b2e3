package com.brivitra.patientengagement.core.component

/**
 * The common type of every API that ComponentAPIProvider hands out by ComponentAPIKey.
 */
interface IComponentAPI
