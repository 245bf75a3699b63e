/*
 * Holds the string constants used as key names for stored settings: beam naming, the plotting
 * point count, unit and decimal-place choices for each quantity, note texts and labels, mail
 * fields and a default template name. Each quantity has a paired UNIT_ and DEC_ key. The string
 * values, not the field names, are what get looked up, so editing a value changes which stored
 * entry is read.
 */
package com.evbedor.abeamlite;

public class DefaultKeys {

    public static final String BEAM_PREFIX = "BeamPrefix";
    /**
     * AppSettingAdapter reads this same key through the literal "NextBeamNo" rather than through
     * this constant, so the two must be changed together.
     */
    public static final String NEXT_BEAM_NO = "NextBeamNo";
    public static final String PLOTTING_POINTS = "PlottingPoints";
    public static final String UNIT_X = "XUnit";
    public static final String UNIT_SHEAR = "ShearUnit";
    public static final String UNIT_MOMENT = "MomentLoadUnit";
    public static final String UNIT_POINT_LOAD = "PointLoadUnit";
    public static final String UNIT_DISTRIBUTED_LOAD = "DistributedLoadUnit";
    public static final String UNIT_BM = "BendingMomentUnit";
    public static final String UNIT_REACTION = "ReactionUnit";
    public static final String UNIT_DEFLECTION = "DeflectionUnit";
    public static final String UNIT_E = "EUnit";
    public static final String UNIT_I = "IUnit";
    public static final String DEC_X = "XDec";
    public static final String DEC_SHEAR = "ShearDec";
    public static final String DEC_MOMENT = "MomentLoadDec";
    public static final String DEC_POINT_LOAD = "PointLoadDec";
    public static final String DEC_DISTRIBUTED_LOAD = "DistributedLoadDec";
    public static final String DEC_BM = "BendingMomentDec";
    public static final String DEC_REACTION = "ReactionDec";
    public static final String DEC_DEFLECTION = "DeflectionDec";
    public static final String DEC_E = "EDec";
    public static final String DEC_I = "IDec";
    public static final String TEXT_NOTE1 = "TextNote1";
    public static final String TEXT_NOTE2 = "TextNote2";
    public static final String LABEL_NOTE1 = "LabelNote1";
    public static final String LABEL_NOTE2 = "LabelNote2";
    public static final String MAIL_TO = "MailTo";
    public static final String MAIL_CC = "MailCc";
    public static final String MAIL_SUBJECT = "MailSUbject";
    public static final String MAIL_MESSAGE = "MailMessage";
    public static final String DF_TEMPLATE = "default_template";

}
