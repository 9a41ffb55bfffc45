/*
 * Empty marker event whose type alone is the signal; it carries no data.
 */
package io.elteren.shutapp.data;

public class UpdateStatsEvent {};
