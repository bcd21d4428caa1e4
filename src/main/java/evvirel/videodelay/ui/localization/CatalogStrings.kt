/*
 * Maps the dotted keys of the source string catalog, such as "CONSOLE.layoutFull", to the string
 * resources that Compose generates under Res.string, so that code holding only a catalog key can
 * still reach a localized string. A single object keeps all of this in read-only data: the source
 * language code, the list of supported language codes, a table of ordinary strings and an empty
 * table of plural strings. Nothing here resolves text itself. A caller looks up a key in one of
 * the tables and passes the resource it gets back to the Compose resources API. The entries are
 * fixed at compile time, so adding a catalog key means adding its row here by hand.
 */
package evvirel.videodelay.ui.localization

import evvirel.videodelay.ui.resources.Res
import evvirel.videodelay.ui.resources.action_autorecord
import evvirel.videodelay.ui.resources.action_camera
import evvirel.videodelay.ui.resources.action_cancel
import evvirel.videodelay.ui.resources.action_discoverable
import evvirel.videodelay.ui.resources.action_done
import evvirel.videodelay.ui.resources.action_gallery
import evvirel.videodelay.ui.resources.action_grid
import evvirel.videodelay.ui.resources.action_home
import evvirel.videodelay.ui.resources.action_lines
import evvirel.videodelay.ui.resources.action_settings
import evvirel.videodelay.ui.resources.action_skeleton
import evvirel.videodelay.ui.resources.action_soon
import evvirel.videodelay.ui.resources.action_start
import evvirel.videodelay.ui.resources.action_startdelay
import evvirel.videodelay.ui.resources.action_startrecord
import evvirel.videodelay.ui.resources.action_stats
import evvirel.videodelay.ui.resources.auto_armed
import evvirel.videodelay.ui.resources.auto_cost
import evvirel.videodelay.ui.resources.auto_needs
import evvirel.videodelay.ui.resources.auto_needs_ipad
import evvirel.videodelay.ui.resources.auto_recording
import evvirel.videodelay.ui.resources.auto_start
import evvirel.videodelay.ui.resources.auto_title
import evvirel.videodelay.ui.resources.auto_what
import evvirel.videodelay.ui.resources.console_adddevice
import evvirel.videodelay.ui.resources.console_announcecameraunavailable
import evvirel.videodelay.ui.resources.console_announcefull
import evvirel.videodelay.ui.resources.console_announcelocked
import evvirel.videodelay.ui.resources.console_announceonebuiltin
import evvirel.videodelay.ui.resources.console_announceregenerated
import evvirel.videodelay.ui.resources.console_announcetoohot
import evvirel.videodelay.ui.resources.console_announceunsupported
import evvirel.videodelay.ui.resources.console_badgeready
import evvirel.videodelay.ui.resources.console_badgereadylive
import evvirel.videodelay.ui.resources.console_badgerunning
import evvirel.videodelay.ui.resources.console_badgewaiting
import evvirel.videodelay.ui.resources.console_clearlines
import evvirel.videodelay.ui.resources.console_clearlinesconfirm
import evvirel.videodelay.ui.resources.console_clearlinestitle
import evvirel.videodelay.ui.resources.console_connectedmany
import evvirel.videodelay.ui.resources.console_connectedone
import evvirel.videodelay.ui.resources.console_delay
import evvirel.videodelay.ui.resources.console_devices
import evvirel.videodelay.ui.resources.console_direct
import evvirel.videodelay.ui.resources.console_disconnect
import evvirel.videodelay.ui.resources.console_discoverable
import evvirel.videodelay.ui.resources.console_emptyslot
import evvirel.videodelay.ui.resources.console_endsession
import evvirel.videodelay.ui.resources.console_enlarge
import evvirel.videodelay.ui.resources.console_enlargehelp
import evvirel.videodelay.ui.resources.console_enlargeqr
import evvirel.videodelay.ui.resources.console_free
import evvirel.videodelay.ui.resources.console_griddiscreet
import evvirel.videodelay.ui.resources.console_griddivisions
import evvirel.videodelay.ui.resources.console_gridhelp
import evvirel.videodelay.ui.resources.console_gridmaximum
import evvirel.videodelay.ui.resources.console_gridmedium
import evvirel.videodelay.ui.resources.console_gridstrength
import evvirel.videodelay.ui.resources.console_gridstrong
import evvirel.videodelay.ui.resources.console_hidden
import evvirel.videodelay.ui.resources.console_howitworks
import evvirel.videodelay.ui.resources.console_layoutauto
import evvirel.videodelay.ui.resources.console_layoutcolumnslandscapefirst
import evvirel.videodelay.ui.resources.console_layoutcolumnsportraitfirst
import evvirel.videodelay.ui.resources.console_layoutfocus
import evvirel.videodelay.ui.resources.console_layoutfull
import evvirel.videodelay.ui.resources.console_layoutgrid
import evvirel.videodelay.ui.resources.console_layoutmenu
import evvirel.videodelay.ui.resources.console_layoutoneandtwobottom
import evvirel.videodelay.ui.resources.console_layoutoneandtwotrailing
import evvirel.videodelay.ui.resources.console_layoutoverview
import evvirel.videodelay.ui.resources.console_layoutrowslandscapefirst
import evvirel.videodelay.ui.resources.console_layoutrowsportraitfirst
import evvirel.videodelay.ui.resources.console_layoutsidebyside
import evvirel.videodelay.ui.resources.console_layoutstacked
import evvirel.videodelay.ui.resources.console_lineshelp
import evvirel.videodelay.ui.resources.console_linkhandshaking
import evvirel.videodelay.ui.resources.console_linklive
import evvirel.videodelay.ui.resources.console_linklost
import evvirel.videodelay.ui.resources.console_linksilent
import evvirel.videodelay.ui.resources.console_live
import evvirel.videodelay.ui.resources.console_localcamerafull
import evvirel.videodelay.ui.resources.console_localcamerashow
import evvirel.videodelay.ui.resources.console_localcameras
import evvirel.videodelay.ui.resources.console_localcameras_ipad
import evvirel.videodelay.ui.resources.console_nolocalcameras
import evvirel.videodelay.ui.resources.console_nosensors
import evvirel.videodelay.ui.resources.console_onebuiltincamera
import evvirel.videodelay.ui.resources.console_previewcaption
import evvirel.videodelay.ui.resources.console_proposeaccept
import evvirel.videodelay.ui.resources.console_proposelayout
import evvirel.videodelay.ui.resources.console_regenerate
import evvirel.videodelay.ui.resources.console_regenerateconfirm
import evvirel.videodelay.ui.resources.console_regeneratetitle
import evvirel.videodelay.ui.resources.console_regeneratewarning
import evvirel.videodelay.ui.resources.console_scancode
import evvirel.videodelay.ui.resources.console_seconds
import evvirel.videodelay.ui.resources.console_shrink
import evvirel.videodelay.ui.resources.console_shrinkhelp
import evvirel.videodelay.ui.resources.console_slotsfree
import evvirel.videodelay.ui.resources.console_start
import evvirel.videodelay.ui.resources.console_step1
import evvirel.videodelay.ui.resources.console_step1sub
import evvirel.videodelay.ui.resources.console_step2
import evvirel.videodelay.ui.resources.console_step2sub
import evvirel.videodelay.ui.resources.console_step3
import evvirel.videodelay.ui.resources.console_step3sub
import evvirel.videodelay.ui.resources.console_step4
import evvirel.videodelay.ui.resources.console_step4sub
import evvirel.videodelay.ui.resources.console_step5
import evvirel.videodelay.ui.resources.console_step5sub
import evvirel.videodelay.ui.resources.console_typecode
import evvirel.videodelay.ui.resources.delay_label
import evvirel.videodelay.ui.resources.delay_seconds
import evvirel.videodelay.ui.resources.delay_spoken
import evvirel.videodelay.ui.resources.failure_camerastopped
import evvirel.videodelay.ui.resources.failure_copied
import evvirel.videodelay.ui.resources.failure_copy
import evvirel.videodelay.ui.resources.failure_detailhint
import evvirel.videodelay.ui.resources.failure_detailtitle
import evvirel.videodelay.ui.resources.failure_nocamera
import evvirel.videodelay.ui.resources.failure_noencoder
import evvirel.videodelay.ui.resources.failure_noencoder_ipad
import evvirel.videodelay.ui.resources.failure_noformat
import evvirel.videodelay.ui.resources.failure_nothingbuffered
import evvirel.videodelay.ui.resources.failure_outofspace
import evvirel.videodelay.ui.resources.failure_outofspace_ipad
import evvirel.videodelay.ui.resources.failure_photosdenied
import evvirel.videodelay.ui.resources.failure_photosfailed
import evvirel.videodelay.ui.resources.failure_writefailed
import evvirel.videodelay.ui.resources.format_definition
import evvirel.videodelay.ui.resources.format_framerate
import evvirel.videodelay.ui.resources.format_framerateunit
import evvirel.videodelay.ui.resources.format_resolutionunit
import evvirel.videodelay.ui.resources.gallery_automatic
import evvirel.videodelay.ui.resources.gallery_automaticemptymessage
import evvirel.videodelay.ui.resources.gallery_automaticemptytitle
import evvirel.videodelay.ui.resources.gallery_delete
import evvirel.videodelay.ui.resources.gallery_deletemessage
import evvirel.videodelay.ui.resources.gallery_deletetitle
import evvirel.videodelay.ui.resources.gallery_emptymessage
import evvirel.videodelay.ui.resources.gallery_emptytitle
import evvirel.videodelay.ui.resources.gallery_fromphotos
import evvirel.videodelay.ui.resources.gallery_hold
import evvirel.videodelay.ui.resources.gallery_importfailed
import evvirel.videodelay.ui.resources.gallery_loading
import evvirel.videodelay.ui.resources.gallery_mytakes
import evvirel.videodelay.ui.resources.gallery_photos
import evvirel.videodelay.ui.resources.gallery_spaceused
import evvirel.videodelay.ui.resources.gallery_takeof
import evvirel.videodelay.ui.resources.gallery_title
import evvirel.videodelay.ui.resources.gallery_today
import evvirel.videodelay.ui.resources.gallery_yesterday
import evvirel.videodelay.ui.resources.mode_camera
import evvirel.videodelay.ui.resources.mode_camerabody
import evvirel.videodelay.ui.resources.mode_choosefooter
import evvirel.videodelay.ui.resources.mode_choosetitle
import evvirel.videodelay.ui.resources.mode_confirmdocamera
import evvirel.videodelay.ui.resources.mode_confirmdoconsole
import evvirel.videodelay.ui.resources.mode_confirmtocamera
import evvirel.videodelay.ui.resources.mode_confirmtoconsole
import evvirel.videodelay.ui.resources.mode_console
import evvirel.videodelay.ui.resources.mode_consolebody
import evvirel.videodelay.ui.resources.mode_dropsdevice
import evvirel.videodelay.ui.resources.mode_dropsdevices
import evvirel.videodelay.ui.resources.mode_endssession
import evvirel.videodelay.ui.resources.mode_leavesconsole
import evvirel.videodelay.ui.resources.mode_stopsrecording
import evvirel.videodelay.ui.resources.mode_tocamera
import evvirel.videodelay.ui.resources.mode_toconsole
import evvirel.videodelay.ui.resources.model_close
import evvirel.videodelay.ui.resources.model_no
import evvirel.videodelay.ui.resources.model_subtitle
import evvirel.videodelay.ui.resources.model_title
import evvirel.videodelay.ui.resources.model_yes
import evvirel.videodelay.ui.resources.moment_anchor
import evvirel.videodelay.ui.resources.moment_impact
import evvirel.videodelay.ui.resources.moment_release
import evvirel.videodelay.ui.resources.moment_setup
import evvirel.videodelay.ui.resources.moment_short_anchor
import evvirel.videodelay.ui.resources.moment_short_impact
import evvirel.videodelay.ui.resources.moment_short_release
import evvirel.videodelay.ui.resources.moment_short_setup
import evvirel.videodelay.ui.resources.permission_asking
import evvirel.videodelay.ui.resources.permission_denied
import evvirel.videodelay.ui.resources.permission_explanation
import evvirel.videodelay.ui.resources.questionnaire_back
import evvirel.videodelay.ui.resources.questionnaire_chosen
import evvirel.videodelay.ui.resources.questionnaire_continue
import evvirel.videodelay.ui.resources.questionnaire_nomatch
import evvirel.videodelay.ui.resources.questionnaire_noteplaceholder
import evvirel.videodelay.ui.resources.questionnaire_notewarning
import evvirel.videodelay.ui.resources.questionnaire_othernote
import evvirel.videodelay.ui.resources.questionnaire_otherquestion
import evvirel.videodelay.ui.resources.questionnaire_othersportnote
import evvirel.videodelay.ui.resources.questionnaire_othersportquestion
import evvirel.videodelay.ui.resources.questionnaire_privacy
import evvirel.videodelay.ui.resources.questionnaire_search
import evvirel.videodelay.ui.resources.questionnaire_send
import evvirel.videodelay.ui.resources.questionnaire_skip
import evvirel.videodelay.ui.resources.questionnaire_social_facebook
import evvirel.videodelay.ui.resources.questionnaire_social_instagram
import evvirel.videodelay.ui.resources.questionnaire_social_tiktok
import evvirel.videodelay.ui.resources.questionnaire_social_x
import evvirel.videodelay.ui.resources.questionnaire_social_youtube
import evvirel.videodelay.ui.resources.questionnaire_socialnote
import evvirel.videodelay.ui.resources.questionnaire_socialquestion
import evvirel.videodelay.ui.resources.questionnaire_source_anotherofmyapps
import evvirel.videodelay.ui.resources.questionnaire_source_appstoresearch
import evvirel.videodelay.ui.resources.questionnaire_source_coachorclub
import evvirel.videodelay.ui.resources.questionnaire_source_other
import evvirel.videodelay.ui.resources.questionnaire_source_press
import evvirel.videodelay.ui.resources.questionnaire_source_socialmedia
import evvirel.videodelay.ui.resources.questionnaire_source_wordofmouth
import evvirel.videodelay.ui.resources.questionnaire_sourcenote
import evvirel.videodelay.ui.resources.questionnaire_sourcequestion
import evvirel.videodelay.ui.resources.questionnaire_sport_archery
import evvirel.videodelay.ui.resources.questionnaire_sport_athletics
import evvirel.videodelay.ui.resources.questionnaire_sport_badminton
import evvirel.videodelay.ui.resources.questionnaire_sport_baseball
import evvirel.videodelay.ui.resources.questionnaire_sport_basketball
import evvirel.videodelay.ui.resources.questionnaire_sport_boxing
import evvirel.videodelay.ui.resources.questionnaire_sport_climbing
import evvirel.videodelay.ui.resources.questionnaire_sport_cycling
import evvirel.videodelay.ui.resources.questionnaire_sport_dance
import evvirel.videodelay.ui.resources.questionnaire_sport_fencing
import evvirel.videodelay.ui.resources.questionnaire_sport_football
import evvirel.videodelay.ui.resources.questionnaire_sport_functional
import evvirel.videodelay.ui.resources.questionnaire_sport_golf
import evvirel.videodelay.ui.resources.questionnaire_sport_gymnastics
import evvirel.videodelay.ui.resources.questionnaire_sport_handball
import evvirel.videodelay.ui.resources.questionnaire_sport_lifting
import evvirel.videodelay.ui.resources.questionnaire_sport_martialarts
import evvirel.videodelay.ui.resources.questionnaire_sport_other
import evvirel.videodelay.ui.resources.questionnaire_sport_pilates
import evvirel.videodelay.ui.resources.questionnaire_sport_riding
import evvirel.videodelay.ui.resources.questionnaire_sport_rowing
import evvirel.videodelay.ui.resources.questionnaire_sport_rugby
import evvirel.videodelay.ui.resources.questionnaire_sport_running
import evvirel.videodelay.ui.resources.questionnaire_sport_skateboarding
import evvirel.videodelay.ui.resources.questionnaire_sport_skiing
import evvirel.videodelay.ui.resources.questionnaire_sport_snowboarding
import evvirel.videodelay.ui.resources.questionnaire_sport_squash
import evvirel.videodelay.ui.resources.questionnaire_sport_surfing
import evvirel.videodelay.ui.resources.questionnaire_sport_swimming
import evvirel.videodelay.ui.resources.questionnaire_sport_tabletennis
import evvirel.videodelay.ui.resources.questionnaire_sport_tennis
import evvirel.videodelay.ui.resources.questionnaire_sport_volleyball
import evvirel.videodelay.ui.resources.questionnaire_sport_wrestling
import evvirel.videodelay.ui.resources.questionnaire_sport_yoga
import evvirel.videodelay.ui.resources.questionnaire_sportsnote
import evvirel.videodelay.ui.resources.questionnaire_sportsquestion
import evvirel.videodelay.ui.resources.questionnaire_step
import evvirel.videodelay.ui.resources.rate_button
import evvirel.videodelay.ui.resources.rate_later
import evvirel.videodelay.ui.resources.rate_note
import evvirel.videodelay.ui.resources.rate_now
import evvirel.videodelay.ui.resources.rate_title
import evvirel.videodelay.ui.resources.record_accessibility
import evvirel.videodelay.ui.resources.record_last
import evvirel.videodelay.ui.resources.record_saved
import evvirel.videodelay.ui.resources.record_savedauto
import evvirel.videodelay.ui.resources.record_savedshort
import evvirel.videodelay.ui.resources.record_saving
import evvirel.videodelay.ui.resources.record_start
import evvirel.videodelay.ui.resources.record_whybuffer
import evvirel.videodelay.ui.resources.record_whyformat
import evvirel.videodelay.ui.resources.review_analysing
import evvirel.videodelay.ui.resources.review_burnlayers
import evvirel.videodelay.ui.resources.review_burnlayerscost
import evvirel.videodelay.ui.resources.review_close
import evvirel.videodelay.ui.resources.review_discardconfirm
import evvirel.videodelay.ui.resources.review_discardmessage
import evvirel.videodelay.ui.resources.review_discardtitle
import evvirel.videodelay.ui.resources.review_download
import evvirel.videodelay.ui.resources.review_keptingallery
import evvirel.videodelay.ui.resources.review_nomoments
import evvirel.videodelay.ui.resources.review_resetzoom
import evvirel.videodelay.ui.resources.review_saved
import evvirel.videodelay.ui.resources.review_saving
import evvirel.videodelay.ui.resources.review_share
import evvirel.videodelay.ui.resources.review_toolongtoanalyse
import evvirel.videodelay.ui.resources.review_zoomvalue
import evvirel.videodelay.ui.resources.sensor_attached
import evvirel.videodelay.ui.resources.sensor_backgroundends
import evvirel.videodelay.ui.resources.sensor_controlsmoved
import evvirel.videodelay.ui.resources.sensor_detached
import evvirel.videodelay.ui.resources.sensor_disconnect
import evvirel.videodelay.ui.resources.sensor_entercode
import evvirel.videodelay.ui.resources.sensor_freeslots
import evvirel.videodelay.ui.resources.sensor_full
import evvirel.videodelay.ui.resources.sensor_introagain
import evvirel.videodelay.ui.resources.sensor_introbody
import evvirel.videodelay.ui.resources.sensor_introbody_ipad
import evvirel.videodelay.ui.resources.sensor_introcamera
import evvirel.videodelay.ui.resources.sensor_introcamera_ipad
import evvirel.videodelay.ui.resources.sensor_introconsole
import evvirel.videodelay.ui.resources.sensor_introjoin
import evvirel.videodelay.ui.resources.sensor_introlater
import evvirel.videodelay.ui.resources.sensor_intropicture
import evvirel.videodelay.ui.resources.sensor_introtitle
import evvirel.videodelay.ui.resources.sensor_introtitle_ipad
import evvirel.videodelay.ui.resources.sensor_join
import evvirel.videodelay.ui.resources.sensor_joining
import evvirel.videodelay.ui.resources.sensor_none
import evvirel.videodelay.ui.resources.sensor_notconnected
import evvirel.videodelay.ui.resources.sensor_outgoing
import evvirel.videodelay.ui.resources.sensor_reconnecting
import evvirel.videodelay.ui.resources.sensor_refusedauth
import evvirel.videodelay.ui.resources.sensor_refusedbusy
import evvirel.videodelay.ui.resources.sensor_refusedbusy_ipad
import evvirel.videodelay.ui.resources.sensor_refusedformat
import evvirel.videodelay.ui.resources.sensor_refusedfull
import evvirel.videodelay.ui.resources.sensor_refusedthermal
import evvirel.videodelay.ui.resources.sensor_refusedthermal_ipad
import evvirel.videodelay.ui.resources.sensor_refusedversion
import evvirel.videodelay.ui.resources.sensor_scan
import evvirel.videodelay.ui.resources.sensor_scanhint
import evvirel.videodelay.ui.resources.sensor_scanhint_ipad
import evvirel.videodelay.ui.resources.sensor_scanunknown
import evvirel.videodelay.ui.resources.sensor_scanunknown_ipad
import evvirel.videodelay.ui.resources.sensor_searching
import evvirel.videodelay.ui.resources.sensor_sending
import evvirel.videodelay.ui.resources.sensor_slot
import evvirel.videodelay.ui.resources.sensor_title
import evvirel.videodelay.ui.resources.sensor_transport
import evvirel.videodelay.ui.resources.sensor_transportlan
import evvirel.videodelay.ui.resources.sensor_transportp2p
import evvirel.videodelay.ui.resources.settings_archerynote
import evvirel.videodelay.ui.resources.settings_buffered
import evvirel.videodelay.ui.resources.settings_captargetget
import evvirel.videodelay.ui.resources.settings_captargetpitch
import evvirel.videodelay.ui.resources.settings_captargetreviews
import evvirel.videodelay.ui.resources.settings_debugmode
import evvirel.videodelay.ui.resources.settings_debugmodefooter
import evvirel.videodelay.ui.resources.settings_diagnostics
import evvirel.videodelay.ui.resources.settings_divisions
import evvirel.videodelay.ui.resources.settings_framesdropped
import evvirel.videodelay.ui.resources.settings_framesencoded
import evvirel.videodelay.ui.resources.settings_grid
import evvirel.videodelay.ui.resources.settings_guides
import evvirel.videodelay.ui.resources.settings_improvemodelfooter
import evvirel.videodelay.ui.resources.settings_improvemodelfooter_ipad
import evvirel.videodelay.ui.resources.settings_language
import evvirel.videodelay.ui.resources.settings_makediscoverable
import evvirel.videodelay.ui.resources.settings_makediscoverable_ipad
import evvirel.videodelay.ui.resources.settings_modelclipssent
import evvirel.videodelay.ui.resources.settings_otherdevices
import evvirel.videodelay.ui.resources.settings_otherdevicesfooter
import evvirel.videodelay.ui.resources.settings_otherdevicesfooter_ipad
import evvirel.videodelay.ui.resources.settings_privacy
import evvirel.videodelay.ui.resources.settings_privacypolicy
import evvirel.videodelay.ui.resources.settings_quality
import evvirel.videodelay.ui.resources.settings_resyncs
import evvirel.videodelay.ui.resources.settings_showgrid
import evvirel.videodelay.ui.resources.settings_showonmac
import evvirel.videodelay.ui.resources.settings_source
import evvirel.videodelay.ui.resources.settings_sourcelocal
import evvirel.videodelay.ui.resources.settings_sourcelocal_ipad
import evvirel.videodelay.ui.resources.settings_sport
import evvirel.videodelay.ui.resources.settings_sportnone
import evvirel.videodelay.ui.resources.settings_strength
import evvirel.videodelay.ui.resources.settings_support
import evvirel.videodelay.ui.resources.settings_systemlanguage
import evvirel.videodelay.ui.resources.settings_terms
import evvirel.videodelay.ui.resources.settings_thermal
import evvirel.videodelay.ui.resources.settings_thermalcool
import evvirel.videodelay.ui.resources.settings_thermalcritical
import evvirel.videodelay.ui.resources.settings_thermalhot
import evvirel.videodelay.ui.resources.settings_thermalwarm
import evvirel.videodelay.ui.resources.settings_title
import evvirel.videodelay.ui.resources.settings_usagestats
import evvirel.videodelay.ui.resources.settings_usagestatsfooter
import evvirel.videodelay.ui.resources.speed_approximate
import evvirel.videodelay.ui.resources.speed_approximateshort
import evvirel.videodelay.ui.resources.speed_atdistance
import evvirel.videodelay.ui.resources.speed_auto
import evvirel.videodelay.ui.resources.speed_compute
import evvirel.videodelay.ui.resources.speed_conditiondistance
import evvirel.videodelay.ui.resources.speed_conditionphone
import evvirel.videodelay.ui.resources.speed_conditionphone_ipad
import evvirel.videodelay.ui.resources.speed_conditionquiet
import evvirel.videodelay.ui.resources.speed_conditiontail
import evvirel.videodelay.ui.resources.speed_conditions
import evvirel.videodelay.ui.resources.speed_cost
import evvirel.videodelay.ui.resources.speed_distance
import evvirel.videodelay.ui.resources.speed_farwarning
import evvirel.videodelay.ui.resources.speed_forgotten
import evvirel.videodelay.ui.resources.speed_howitworks
import evvirel.videodelay.ui.resources.speed_howitworks_ipad
import evvirel.videodelay.ui.resources.speed_implausible
import evvirel.videodelay.ui.resources.speed_notmeasured
import evvirel.videodelay.ui.resources.speed_phonetoarcher
import evvirel.videodelay.ui.resources.speed_phonetoarcher_ipad
import evvirel.videodelay.ui.resources.speed_phonetotarget
import evvirel.videodelay.ui.resources.speed_phonetotarget_ipad
import evvirel.videodelay.ui.resources.speed_phonetotargethint
import evvirel.videodelay.ui.resources.speed_phonetotargethint_ipad
import evvirel.videodelay.ui.resources.speed_pointahead
import evvirel.videodelay.ui.resources.speed_pointaheadhint
import evvirel.videodelay.ui.resources.speed_precision
import evvirel.videodelay.ui.resources.speed_reason_ambiguous
import evvirel.videodelay.ui.resources.speed_reason_implausible
import evvirel.videodelay.ui.resources.speed_reason_incoherent
import evvirel.videodelay.ui.resources.speed_reason_negativeflight
import evvirel.videodelay.ui.resources.speed_reason_negativeflight_ipad
import evvirel.videodelay.ui.resources.speed_reason_nopair
import evvirel.videodelay.ui.resources.speed_save
import evvirel.videodelay.ui.resources.speed_temperature
import evvirel.videodelay.ui.resources.speed_title
import evvirel.videodelay.ui.resources.speed_value
import evvirel.videodelay.ui.resources.stats_average
import evvirel.videodelay.ui.resources.stats_best
import evvirel.videodelay.ui.resources.stats_faster
import evvirel.videodelay.ui.resources.stats_hold
import evvirel.videodelay.ui.resources.stats_holdlegend
import evvirel.videodelay.ui.resources.stats_holdsession
import evvirel.videodelay.ui.resources.stats_range
import evvirel.videodelay.ui.resources.stats_same
import evvirel.videodelay.ui.resources.stats_slower
import evvirel.videodelay.ui.resources.stats_source
import evvirel.videodelay.ui.resources.stats_speed
import evvirel.videodelay.ui.resources.stats_steadier
import evvirel.videodelay.ui.resources.stats_title
import evvirel.videodelay.ui.resources.stats_typical
import evvirel.videodelay.ui.resources.stats_usual
import evvirel.videodelay.ui.resources.status_autodisarmedbyheat
import evvirel.videodelay.ui.resources.status_autotaketoolong
import evvirel.videodelay.ui.resources.status_backgroundsavefailed
import evvirel.videodelay.ui.resources.status_filling
import evvirel.videodelay.ui.resources.status_liveonly
import evvirel.videodelay.ui.resources.status_noathlete
import evvirel.videodelay.ui.resources.status_savedwithoutlayers
import evvirel.videodelay.ui.resources.status_skeletonliveonly
import evvirel.videodelay.ui.resources.status_skeletontoohot
import evvirel.videodelay.ui.resources.status_skeletontoohot_ipad
import evvirel.videodelay.ui.resources.status_stalled
import evvirel.videodelay.ui.resources.status_toohot
import evvirel.videodelay.ui.resources.status_toohot_ipad
import evvirel.videodelay.ui.resources.zoom_label
import evvirel.videodelay.ui.resources.zoom_spoken
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringResource

/**
 * Bridge entre les clés du catalogue source (notation pointée) et les ressources Compose
 * générées (mêmes clés, mais en notation snake-minuscule).
 */
public object CatalogStrings {
    /**
     * Code of the language the catalog keys were written in. Because it is a const val, the
     * compiler copies "en" into every call site, so changing it takes effect only after the code
     * that reads it is recompiled. It also appears as the first element of languages, and that
     * match should be kept if either value changes.
     */
    public const val sourceLanguage: String = "en"
    /**
     * Language codes the catalog offers, with the source language first and then "fr", for two
     * entries in total. The list holds bare codes and has no link to the ids table. Adding a code
     * here does not make translations exist for it. The generated resources must carry strings for
     * that language, or lookups in it will get whatever the resource system falls back to.
     */
    public val languages: List<String> = listOf("en", "fr")

    /**
     * Lookup table from catalog key to generated resource. Each key is an upper-case group, a dot
     * and a camelCase name, sometimes followed by ".iPad" for a device variant. The resource names
     * lower-case all of it and turn the dots into underscores. For example, "AUTO.needs.iPad"
     * becomes auto_needs_ipad, and "CONSOLE.step1sub" becomes console_step1sub. A key not listed
     * gives null from ids[key] and throws from getValue. If a key were written twice, mapOf would
     * keep only the later pairing. mapOf also keeps the rows in the order they are written here.
     */
    public val ids: Map<String, StringResource> = mapOf(
        "ACTION.autoRecord" to Res.string.action_autorecord,
        "ACTION.camera" to Res.string.action_camera,
        "ACTION.cancel" to Res.string.action_cancel,
        "ACTION.discoverable" to Res.string.action_discoverable,
        "ACTION.done" to Res.string.action_done,
        "ACTION.gallery" to Res.string.action_gallery,
        "ACTION.grid" to Res.string.action_grid,
        "ACTION.home" to Res.string.action_home,
        "ACTION.lines" to Res.string.action_lines,
        "ACTION.settings" to Res.string.action_settings,
        "ACTION.skeleton" to Res.string.action_skeleton,
        "ACTION.soon" to Res.string.action_soon,
        "ACTION.start" to Res.string.action_start,
        "ACTION.startDelay" to Res.string.action_startdelay,
        "ACTION.startRecord" to Res.string.action_startrecord,
        "ACTION.stats" to Res.string.action_stats,
        "AUTO.armed" to Res.string.auto_armed,
        "AUTO.cost" to Res.string.auto_cost,
        "AUTO.needs" to Res.string.auto_needs,
        "AUTO.needs.iPad" to Res.string.auto_needs_ipad,
        "AUTO.recording" to Res.string.auto_recording,
        "AUTO.start" to Res.string.auto_start,
        "AUTO.title" to Res.string.auto_title,
        "AUTO.what" to Res.string.auto_what,
        "CONSOLE.addDevice" to Res.string.console_adddevice,
        "CONSOLE.announceCameraUnavailable" to Res.string.console_announcecameraunavailable,
        "CONSOLE.announceFull" to Res.string.console_announcefull,
        "CONSOLE.announceLocked" to Res.string.console_announcelocked,
        "CONSOLE.announceOneBuiltIn" to Res.string.console_announceonebuiltin,
        "CONSOLE.announceRegenerated" to Res.string.console_announceregenerated,
        "CONSOLE.announceTooHot" to Res.string.console_announcetoohot,
        "CONSOLE.announceUnsupported" to Res.string.console_announceunsupported,
        "CONSOLE.badgeReady" to Res.string.console_badgeready,
        "CONSOLE.badgeReadyLive" to Res.string.console_badgereadylive,
        "CONSOLE.badgeRunning" to Res.string.console_badgerunning,
        "CONSOLE.badgeWaiting" to Res.string.console_badgewaiting,
        "CONSOLE.clearLines" to Res.string.console_clearlines,
        "CONSOLE.clearLinesConfirm" to Res.string.console_clearlinesconfirm,
        "CONSOLE.clearLinesTitle" to Res.string.console_clearlinestitle,
        "CONSOLE.connectedMany" to Res.string.console_connectedmany,
        "CONSOLE.connectedOne" to Res.string.console_connectedone,
        "CONSOLE.delay" to Res.string.console_delay,
        "CONSOLE.devices" to Res.string.console_devices,
        "CONSOLE.direct" to Res.string.console_direct,
        "CONSOLE.disconnect" to Res.string.console_disconnect,
        "CONSOLE.discoverable" to Res.string.console_discoverable,
        "CONSOLE.emptySlot" to Res.string.console_emptyslot,
        "CONSOLE.endSession" to Res.string.console_endsession,
        "CONSOLE.enlarge" to Res.string.console_enlarge,
        "CONSOLE.enlargeHelp" to Res.string.console_enlargehelp,
        "CONSOLE.enlargeQR" to Res.string.console_enlargeqr,
        "CONSOLE.free" to Res.string.console_free,
        "CONSOLE.gridDiscreet" to Res.string.console_griddiscreet,
        "CONSOLE.gridDivisions" to Res.string.console_griddivisions,
        "CONSOLE.gridHelp" to Res.string.console_gridhelp,
        "CONSOLE.gridMaximum" to Res.string.console_gridmaximum,
        "CONSOLE.gridMedium" to Res.string.console_gridmedium,
        "CONSOLE.gridStrength" to Res.string.console_gridstrength,
        "CONSOLE.gridStrong" to Res.string.console_gridstrong,
        "CONSOLE.hidden" to Res.string.console_hidden,
        "CONSOLE.howItWorks" to Res.string.console_howitworks,
        "CONSOLE.layoutAuto" to Res.string.console_layoutauto,
        "CONSOLE.layoutColumnsLandscapeFirst" to Res.string.console_layoutcolumnslandscapefirst,
        "CONSOLE.layoutColumnsPortraitFirst" to Res.string.console_layoutcolumnsportraitfirst,
        "CONSOLE.layoutFocus" to Res.string.console_layoutfocus,
        "CONSOLE.layoutFull" to Res.string.console_layoutfull,
        "CONSOLE.layoutGrid" to Res.string.console_layoutgrid,
        "CONSOLE.layoutMenu" to Res.string.console_layoutmenu,
        "CONSOLE.layoutOneAndTwoBottom" to Res.string.console_layoutoneandtwobottom,
        "CONSOLE.layoutOneAndTwoTrailing" to Res.string.console_layoutoneandtwotrailing,
        "CONSOLE.layoutOverview" to Res.string.console_layoutoverview,
        "CONSOLE.layoutRowsLandscapeFirst" to Res.string.console_layoutrowslandscapefirst,
        "CONSOLE.layoutRowsPortraitFirst" to Res.string.console_layoutrowsportraitfirst,
        "CONSOLE.layoutSideBySide" to Res.string.console_layoutsidebyside,
        "CONSOLE.layoutStacked" to Res.string.console_layoutstacked,
        "CONSOLE.linesHelp" to Res.string.console_lineshelp,
        "CONSOLE.linkHandshaking" to Res.string.console_linkhandshaking,
        "CONSOLE.linkLive" to Res.string.console_linklive,
        "CONSOLE.linkLost" to Res.string.console_linklost,
        "CONSOLE.linkSilent" to Res.string.console_linksilent,
        "CONSOLE.live" to Res.string.console_live,
        "CONSOLE.localCameraFull" to Res.string.console_localcamerafull,
        "CONSOLE.localCameraShow" to Res.string.console_localcamerashow,
        "CONSOLE.localCameras" to Res.string.console_localcameras,
        "CONSOLE.localCameras.iPad" to Res.string.console_localcameras_ipad,
        "CONSOLE.noLocalCameras" to Res.string.console_nolocalcameras,
        "CONSOLE.noSensors" to Res.string.console_nosensors,
        "CONSOLE.oneBuiltInCamera" to Res.string.console_onebuiltincamera,
        "CONSOLE.previewCaption" to Res.string.console_previewcaption,
        "CONSOLE.proposeAccept" to Res.string.console_proposeaccept,
        "CONSOLE.proposeLayout" to Res.string.console_proposelayout,
        "CONSOLE.regenerate" to Res.string.console_regenerate,
        "CONSOLE.regenerateConfirm" to Res.string.console_regenerateconfirm,
        "CONSOLE.regenerateTitle" to Res.string.console_regeneratetitle,
        "CONSOLE.regenerateWarning" to Res.string.console_regeneratewarning,
        "CONSOLE.scanCode" to Res.string.console_scancode,
        "CONSOLE.seconds" to Res.string.console_seconds,
        "CONSOLE.shrink" to Res.string.console_shrink,
        "CONSOLE.shrinkHelp" to Res.string.console_shrinkhelp,
        "CONSOLE.slotsFree" to Res.string.console_slotsfree,
        "CONSOLE.start" to Res.string.console_start,
        "CONSOLE.step1" to Res.string.console_step1,
        "CONSOLE.step1sub" to Res.string.console_step1sub,
        "CONSOLE.step2" to Res.string.console_step2,
        "CONSOLE.step2sub" to Res.string.console_step2sub,
        "CONSOLE.step3" to Res.string.console_step3,
        "CONSOLE.step3sub" to Res.string.console_step3sub,
        "CONSOLE.step4" to Res.string.console_step4,
        "CONSOLE.step4sub" to Res.string.console_step4sub,
        "CONSOLE.step5" to Res.string.console_step5,
        "CONSOLE.step5sub" to Res.string.console_step5sub,
        "CONSOLE.typeCode" to Res.string.console_typecode,
        "DELAY.label" to Res.string.delay_label,
        "DELAY.seconds" to Res.string.delay_seconds,
        "DELAY.spoken" to Res.string.delay_spoken,
        "FAILURE.cameraStopped" to Res.string.failure_camerastopped,
        "FAILURE.copied" to Res.string.failure_copied,
        "FAILURE.copy" to Res.string.failure_copy,
        "FAILURE.detailHint" to Res.string.failure_detailhint,
        "FAILURE.detailTitle" to Res.string.failure_detailtitle,
        "FAILURE.noCamera" to Res.string.failure_nocamera,
        "FAILURE.noEncoder" to Res.string.failure_noencoder,
        "FAILURE.noEncoder.iPad" to Res.string.failure_noencoder_ipad,
        "FAILURE.noFormat" to Res.string.failure_noformat,
        "FAILURE.nothingBuffered" to Res.string.failure_nothingbuffered,
        "FAILURE.outOfSpace" to Res.string.failure_outofspace,
        "FAILURE.outOfSpace.iPad" to Res.string.failure_outofspace_ipad,
        "FAILURE.photosDenied" to Res.string.failure_photosdenied,
        "FAILURE.photosFailed" to Res.string.failure_photosfailed,
        "FAILURE.writeFailed" to Res.string.failure_writefailed,
        "FORMAT.definition" to Res.string.format_definition,
        "FORMAT.frameRate" to Res.string.format_framerate,
        "FORMAT.frameRateUnit" to Res.string.format_framerateunit,
        "FORMAT.resolutionUnit" to Res.string.format_resolutionunit,
        "GALLERY.automatic" to Res.string.gallery_automatic,
        "GALLERY.automaticEmptyMessage" to Res.string.gallery_automaticemptymessage,
        "GALLERY.automaticEmptyTitle" to Res.string.gallery_automaticemptytitle,
        "GALLERY.delete" to Res.string.gallery_delete,
        "GALLERY.deleteMessage" to Res.string.gallery_deletemessage,
        "GALLERY.deleteTitle" to Res.string.gallery_deletetitle,
        "GALLERY.emptyMessage" to Res.string.gallery_emptymessage,
        "GALLERY.emptyTitle" to Res.string.gallery_emptytitle,
        "GALLERY.fromPhotos" to Res.string.gallery_fromphotos,
        "GALLERY.hold" to Res.string.gallery_hold,
        "GALLERY.importFailed" to Res.string.gallery_importfailed,
        "GALLERY.loading" to Res.string.gallery_loading,
        "GALLERY.myTakes" to Res.string.gallery_mytakes,
        "GALLERY.photos" to Res.string.gallery_photos,
        "GALLERY.spaceUsed" to Res.string.gallery_spaceused,
        "GALLERY.takeOf" to Res.string.gallery_takeof,
        "GALLERY.title" to Res.string.gallery_title,
        "GALLERY.today" to Res.string.gallery_today,
        "GALLERY.yesterday" to Res.string.gallery_yesterday,
        "MODE.camera" to Res.string.mode_camera,
        "MODE.cameraBody" to Res.string.mode_camerabody,
        "MODE.chooseFooter" to Res.string.mode_choosefooter,
        "MODE.chooseTitle" to Res.string.mode_choosetitle,
        "MODE.confirmDoCamera" to Res.string.mode_confirmdocamera,
        "MODE.confirmDoConsole" to Res.string.mode_confirmdoconsole,
        "MODE.confirmToCamera" to Res.string.mode_confirmtocamera,
        "MODE.confirmToConsole" to Res.string.mode_confirmtoconsole,
        "MODE.console" to Res.string.mode_console,
        "MODE.consoleBody" to Res.string.mode_consolebody,
        "MODE.dropsDevice" to Res.string.mode_dropsdevice,
        "MODE.dropsDevices" to Res.string.mode_dropsdevices,
        "MODE.endsSession" to Res.string.mode_endssession,
        "MODE.leavesConsole" to Res.string.mode_leavesconsole,
        "MODE.stopsRecording" to Res.string.mode_stopsrecording,
        "MODE.toCamera" to Res.string.mode_tocamera,
        "MODE.toConsole" to Res.string.mode_toconsole,
        "MODEL.close" to Res.string.model_close,
        "MODEL.no" to Res.string.model_no,
        "MODEL.subtitle" to Res.string.model_subtitle,
        "MODEL.title" to Res.string.model_title,
        "MODEL.yes" to Res.string.model_yes,
        "MOMENT.anchor" to Res.string.moment_anchor,
        "MOMENT.impact" to Res.string.moment_impact,
        "MOMENT.release" to Res.string.moment_release,
        "MOMENT.setup" to Res.string.moment_setup,
        "MOMENT.short.anchor" to Res.string.moment_short_anchor,
        "MOMENT.short.impact" to Res.string.moment_short_impact,
        "MOMENT.short.release" to Res.string.moment_short_release,
        "MOMENT.short.setup" to Res.string.moment_short_setup,
        "PERMISSION.asking" to Res.string.permission_asking,
        "PERMISSION.denied" to Res.string.permission_denied,
        "PERMISSION.explanation" to Res.string.permission_explanation,
        "QUESTIONNAIRE.back" to Res.string.questionnaire_back,
        "QUESTIONNAIRE.chosen" to Res.string.questionnaire_chosen,
        "QUESTIONNAIRE.continue" to Res.string.questionnaire_continue,
        "QUESTIONNAIRE.noMatch" to Res.string.questionnaire_nomatch,
        "QUESTIONNAIRE.notePlaceholder" to Res.string.questionnaire_noteplaceholder,
        "QUESTIONNAIRE.noteWarning" to Res.string.questionnaire_notewarning,
        "QUESTIONNAIRE.otherNote" to Res.string.questionnaire_othernote,
        "QUESTIONNAIRE.otherQuestion" to Res.string.questionnaire_otherquestion,
        "QUESTIONNAIRE.otherSportNote" to Res.string.questionnaire_othersportnote,
        "QUESTIONNAIRE.otherSportQuestion" to Res.string.questionnaire_othersportquestion,
        "QUESTIONNAIRE.privacy" to Res.string.questionnaire_privacy,
        "QUESTIONNAIRE.search" to Res.string.questionnaire_search,
        "QUESTIONNAIRE.send" to Res.string.questionnaire_send,
        "QUESTIONNAIRE.skip" to Res.string.questionnaire_skip,
        "QUESTIONNAIRE.social.facebook" to Res.string.questionnaire_social_facebook,
        "QUESTIONNAIRE.social.instagram" to Res.string.questionnaire_social_instagram,
        "QUESTIONNAIRE.social.tiktok" to Res.string.questionnaire_social_tiktok,
        "QUESTIONNAIRE.social.x" to Res.string.questionnaire_social_x,
        "QUESTIONNAIRE.social.youtube" to Res.string.questionnaire_social_youtube,
        "QUESTIONNAIRE.socialNote" to Res.string.questionnaire_socialnote,
        "QUESTIONNAIRE.socialQuestion" to Res.string.questionnaire_socialquestion,
        "QUESTIONNAIRE.source.anotherOfMyApps" to Res.string.questionnaire_source_anotherofmyapps,
        "QUESTIONNAIRE.source.appStoreSearch" to Res.string.questionnaire_source_appstoresearch,
        "QUESTIONNAIRE.source.coachOrClub" to Res.string.questionnaire_source_coachorclub,
        "QUESTIONNAIRE.source.other" to Res.string.questionnaire_source_other,
        "QUESTIONNAIRE.source.press" to Res.string.questionnaire_source_press,
        "QUESTIONNAIRE.source.socialMedia" to Res.string.questionnaire_source_socialmedia,
        "QUESTIONNAIRE.source.wordOfMouth" to Res.string.questionnaire_source_wordofmouth,
        "QUESTIONNAIRE.sourceNote" to Res.string.questionnaire_sourcenote,
        "QUESTIONNAIRE.sourceQuestion" to Res.string.questionnaire_sourcequestion,
        "QUESTIONNAIRE.sport.archery" to Res.string.questionnaire_sport_archery,
        "QUESTIONNAIRE.sport.athletics" to Res.string.questionnaire_sport_athletics,
        "QUESTIONNAIRE.sport.badminton" to Res.string.questionnaire_sport_badminton,
        "QUESTIONNAIRE.sport.baseball" to Res.string.questionnaire_sport_baseball,
        "QUESTIONNAIRE.sport.basketball" to Res.string.questionnaire_sport_basketball,
        "QUESTIONNAIRE.sport.boxing" to Res.string.questionnaire_sport_boxing,
        "QUESTIONNAIRE.sport.climbing" to Res.string.questionnaire_sport_climbing,
        "QUESTIONNAIRE.sport.cycling" to Res.string.questionnaire_sport_cycling,
        "QUESTIONNAIRE.sport.dance" to Res.string.questionnaire_sport_dance,
        "QUESTIONNAIRE.sport.fencing" to Res.string.questionnaire_sport_fencing,
        "QUESTIONNAIRE.sport.football" to Res.string.questionnaire_sport_football,
        "QUESTIONNAIRE.sport.functional" to Res.string.questionnaire_sport_functional,
        "QUESTIONNAIRE.sport.golf" to Res.string.questionnaire_sport_golf,
        "QUESTIONNAIRE.sport.gymnastics" to Res.string.questionnaire_sport_gymnastics,
        "QUESTIONNAIRE.sport.handball" to Res.string.questionnaire_sport_handball,
        "QUESTIONNAIRE.sport.lifting" to Res.string.questionnaire_sport_lifting,
        "QUESTIONNAIRE.sport.martialArts" to Res.string.questionnaire_sport_martialarts,
        "QUESTIONNAIRE.sport.other" to Res.string.questionnaire_sport_other,
        "QUESTIONNAIRE.sport.pilates" to Res.string.questionnaire_sport_pilates,
        "QUESTIONNAIRE.sport.riding" to Res.string.questionnaire_sport_riding,
        "QUESTIONNAIRE.sport.rowing" to Res.string.questionnaire_sport_rowing,
        "QUESTIONNAIRE.sport.rugby" to Res.string.questionnaire_sport_rugby,
        "QUESTIONNAIRE.sport.running" to Res.string.questionnaire_sport_running,
        "QUESTIONNAIRE.sport.skateboarding" to Res.string.questionnaire_sport_skateboarding,
        "QUESTIONNAIRE.sport.skiing" to Res.string.questionnaire_sport_skiing,
        "QUESTIONNAIRE.sport.snowboarding" to Res.string.questionnaire_sport_snowboarding,
        "QUESTIONNAIRE.sport.squash" to Res.string.questionnaire_sport_squash,
        "QUESTIONNAIRE.sport.surfing" to Res.string.questionnaire_sport_surfing,
        "QUESTIONNAIRE.sport.swimming" to Res.string.questionnaire_sport_swimming,
        "QUESTIONNAIRE.sport.tableTennis" to Res.string.questionnaire_sport_tabletennis,
        "QUESTIONNAIRE.sport.tennis" to Res.string.questionnaire_sport_tennis,
        "QUESTIONNAIRE.sport.volleyball" to Res.string.questionnaire_sport_volleyball,
        "QUESTIONNAIRE.sport.wrestling" to Res.string.questionnaire_sport_wrestling,
        "QUESTIONNAIRE.sport.yoga" to Res.string.questionnaire_sport_yoga,
        "QUESTIONNAIRE.sportsNote" to Res.string.questionnaire_sportsnote,
        "QUESTIONNAIRE.sportsQuestion" to Res.string.questionnaire_sportsquestion,
        "QUESTIONNAIRE.step" to Res.string.questionnaire_step,
        "RATE.button" to Res.string.rate_button,
        "RATE.later" to Res.string.rate_later,
        "RATE.note" to Res.string.rate_note,
        "RATE.now" to Res.string.rate_now,
        "RATE.title" to Res.string.rate_title,
        "RECORD.accessibility" to Res.string.record_accessibility,
        "RECORD.last" to Res.string.record_last,
        "RECORD.saved" to Res.string.record_saved,
        "RECORD.savedAuto" to Res.string.record_savedauto,
        "RECORD.savedShort" to Res.string.record_savedshort,
        "RECORD.saving" to Res.string.record_saving,
        "RECORD.start" to Res.string.record_start,
        "RECORD.whyBuffer" to Res.string.record_whybuffer,
        "RECORD.whyFormat" to Res.string.record_whyformat,
        "REVIEW.analysing" to Res.string.review_analysing,
        "REVIEW.burnLayers" to Res.string.review_burnlayers,
        "REVIEW.burnLayersCost" to Res.string.review_burnlayerscost,
        "REVIEW.close" to Res.string.review_close,
        "REVIEW.discardConfirm" to Res.string.review_discardconfirm,
        "REVIEW.discardMessage" to Res.string.review_discardmessage,
        "REVIEW.discardTitle" to Res.string.review_discardtitle,
        "REVIEW.download" to Res.string.review_download,
        "REVIEW.keptInGallery" to Res.string.review_keptingallery,
        "REVIEW.noMoments" to Res.string.review_nomoments,
        "REVIEW.resetZoom" to Res.string.review_resetzoom,
        "REVIEW.saved" to Res.string.review_saved,
        "REVIEW.saving" to Res.string.review_saving,
        "REVIEW.share" to Res.string.review_share,
        "REVIEW.tooLongToAnalyse" to Res.string.review_toolongtoanalyse,
        "REVIEW.zoomValue" to Res.string.review_zoomvalue,
        "SENSOR.attached" to Res.string.sensor_attached,
        "SENSOR.backgroundEnds" to Res.string.sensor_backgroundends,
        "SENSOR.controlsMoved" to Res.string.sensor_controlsmoved,
        "SENSOR.detached" to Res.string.sensor_detached,
        "SENSOR.disconnect" to Res.string.sensor_disconnect,
        "SENSOR.enterCode" to Res.string.sensor_entercode,
        "SENSOR.freeSlots" to Res.string.sensor_freeslots,
        "SENSOR.full" to Res.string.sensor_full,
        "SENSOR.introAgain" to Res.string.sensor_introagain,
        "SENSOR.introBody" to Res.string.sensor_introbody,
        "SENSOR.introBody.iPad" to Res.string.sensor_introbody_ipad,
        "SENSOR.introCamera" to Res.string.sensor_introcamera,
        "SENSOR.introCamera.iPad" to Res.string.sensor_introcamera_ipad,
        "SENSOR.introConsole" to Res.string.sensor_introconsole,
        "SENSOR.introJoin" to Res.string.sensor_introjoin,
        "SENSOR.introLater" to Res.string.sensor_introlater,
        "SENSOR.introPicture" to Res.string.sensor_intropicture,
        "SENSOR.introTitle" to Res.string.sensor_introtitle,
        "SENSOR.introTitle.iPad" to Res.string.sensor_introtitle_ipad,
        "SENSOR.join" to Res.string.sensor_join,
        "SENSOR.joining" to Res.string.sensor_joining,
        "SENSOR.none" to Res.string.sensor_none,
        "SENSOR.notConnected" to Res.string.sensor_notconnected,
        "SENSOR.outgoing" to Res.string.sensor_outgoing,
        "SENSOR.reconnecting" to Res.string.sensor_reconnecting,
        "SENSOR.refusedAuth" to Res.string.sensor_refusedauth,
        "SENSOR.refusedBusy" to Res.string.sensor_refusedbusy,
        "SENSOR.refusedBusy.iPad" to Res.string.sensor_refusedbusy_ipad,
        "SENSOR.refusedFormat" to Res.string.sensor_refusedformat,
        "SENSOR.refusedFull" to Res.string.sensor_refusedfull,
        "SENSOR.refusedThermal" to Res.string.sensor_refusedthermal,
        "SENSOR.refusedThermal.iPad" to Res.string.sensor_refusedthermal_ipad,
        "SENSOR.refusedVersion" to Res.string.sensor_refusedversion,
        "SENSOR.scan" to Res.string.sensor_scan,
        "SENSOR.scanHint" to Res.string.sensor_scanhint,
        "SENSOR.scanHint.iPad" to Res.string.sensor_scanhint_ipad,
        "SENSOR.scanUnknown" to Res.string.sensor_scanunknown,
        "SENSOR.scanUnknown.iPad" to Res.string.sensor_scanunknown_ipad,
        "SENSOR.searching" to Res.string.sensor_searching,
        "SENSOR.sending" to Res.string.sensor_sending,
        "SENSOR.slot" to Res.string.sensor_slot,
        "SENSOR.title" to Res.string.sensor_title,
        "SENSOR.transport" to Res.string.sensor_transport,
        "SENSOR.transportLAN" to Res.string.sensor_transportlan,
        "SENSOR.transportP2P" to Res.string.sensor_transportp2p,
        "SETTINGS.archeryNote" to Res.string.settings_archerynote,
        "SETTINGS.buffered" to Res.string.settings_buffered,
        "SETTINGS.evvirelGet" to Res.string.settings_captargetget,
        "SETTINGS.evvirelPitch" to Res.string.settings_captargetpitch,
        "SETTINGS.evvirelReviews" to Res.string.settings_captargetreviews,
        "SETTINGS.debugMode" to Res.string.settings_debugmode,
        "SETTINGS.debugModeFooter" to Res.string.settings_debugmodefooter,
        "SETTINGS.diagnostics" to Res.string.settings_diagnostics,
        "SETTINGS.divisions" to Res.string.settings_divisions,
        "SETTINGS.framesDropped" to Res.string.settings_framesdropped,
        "SETTINGS.framesEncoded" to Res.string.settings_framesencoded,
        "SETTINGS.grid" to Res.string.settings_grid,
        "SETTINGS.guides" to Res.string.settings_guides,
        "SETTINGS.improveModelFooter" to Res.string.settings_improvemodelfooter,
        "SETTINGS.improveModelFooter.iPad" to Res.string.settings_improvemodelfooter_ipad,
        "SETTINGS.language" to Res.string.settings_language,
        "SETTINGS.makeDiscoverable" to Res.string.settings_makediscoverable,
        "SETTINGS.makeDiscoverable.iPad" to Res.string.settings_makediscoverable_ipad,
        "SETTINGS.modelClipsSent" to Res.string.settings_modelclipssent,
        "SETTINGS.otherDevices" to Res.string.settings_otherdevices,
        "SETTINGS.otherDevicesFooter" to Res.string.settings_otherdevicesfooter,
        "SETTINGS.otherDevicesFooter.iPad" to Res.string.settings_otherdevicesfooter_ipad,
        "SETTINGS.privacy" to Res.string.settings_privacy,
        "SETTINGS.privacyPolicy" to Res.string.settings_privacypolicy,
        "SETTINGS.quality" to Res.string.settings_quality,
        "SETTINGS.resyncs" to Res.string.settings_resyncs,
        "SETTINGS.showGrid" to Res.string.settings_showgrid,
        "SETTINGS.showOnMac" to Res.string.settings_showonmac,
        "SETTINGS.source" to Res.string.settings_source,
        "SETTINGS.sourceLocal" to Res.string.settings_sourcelocal,
        "SETTINGS.sourceLocal.iPad" to Res.string.settings_sourcelocal_ipad,
        "SETTINGS.sport" to Res.string.settings_sport,
        "SETTINGS.sportNone" to Res.string.settings_sportnone,
        "SETTINGS.strength" to Res.string.settings_strength,
        "SETTINGS.support" to Res.string.settings_support,
        "SETTINGS.systemLanguage" to Res.string.settings_systemlanguage,
        "SETTINGS.terms" to Res.string.settings_terms,
        "SETTINGS.thermal" to Res.string.settings_thermal,
        "SETTINGS.thermalCool" to Res.string.settings_thermalcool,
        "SETTINGS.thermalCritical" to Res.string.settings_thermalcritical,
        "SETTINGS.thermalHot" to Res.string.settings_thermalhot,
        "SETTINGS.thermalWarm" to Res.string.settings_thermalwarm,
        "SETTINGS.title" to Res.string.settings_title,
        "SETTINGS.usageStats" to Res.string.settings_usagestats,
        "SETTINGS.usageStatsFooter" to Res.string.settings_usagestatsfooter,
        "SPEED.approximate" to Res.string.speed_approximate,
        "SPEED.approximateShort" to Res.string.speed_approximateshort,
        "SPEED.atDistance" to Res.string.speed_atdistance,
        "SPEED.auto" to Res.string.speed_auto,
        "SPEED.compute" to Res.string.speed_compute,
        "SPEED.conditionDistance" to Res.string.speed_conditiondistance,
        "SPEED.conditionPhone" to Res.string.speed_conditionphone,
        "SPEED.conditionPhone.iPad" to Res.string.speed_conditionphone_ipad,
        "SPEED.conditionQuiet" to Res.string.speed_conditionquiet,
        "SPEED.conditionTail" to Res.string.speed_conditiontail,
        "SPEED.conditions" to Res.string.speed_conditions,
        "SPEED.cost" to Res.string.speed_cost,
        "SPEED.distance" to Res.string.speed_distance,
        "SPEED.farWarning" to Res.string.speed_farwarning,
        "SPEED.forgotten" to Res.string.speed_forgotten,
        "SPEED.howItWorks" to Res.string.speed_howitworks,
        "SPEED.howItWorks.iPad" to Res.string.speed_howitworks_ipad,
        "SPEED.implausible" to Res.string.speed_implausible,
        "SPEED.notMeasured" to Res.string.speed_notmeasured,
        "SPEED.phoneToArcher" to Res.string.speed_phonetoarcher,
        "SPEED.phoneToArcher.iPad" to Res.string.speed_phonetoarcher_ipad,
        "SPEED.phoneToTarget" to Res.string.speed_phonetotarget,
        "SPEED.phoneToTarget.iPad" to Res.string.speed_phonetotarget_ipad,
        "SPEED.phoneToTargetHint" to Res.string.speed_phonetotargethint,
        "SPEED.phoneToTargetHint.iPad" to Res.string.speed_phonetotargethint_ipad,
        "SPEED.pointAhead" to Res.string.speed_pointahead,
        "SPEED.pointAheadHint" to Res.string.speed_pointaheadhint,
        "SPEED.precision" to Res.string.speed_precision,
        "SPEED.reason.ambiguous" to Res.string.speed_reason_ambiguous,
        "SPEED.reason.implausible" to Res.string.speed_reason_implausible,
        "SPEED.reason.incoherent" to Res.string.speed_reason_incoherent,
        "SPEED.reason.negativeFlight" to Res.string.speed_reason_negativeflight,
        "SPEED.reason.negativeFlight.iPad" to Res.string.speed_reason_negativeflight_ipad,
        "SPEED.reason.noPair" to Res.string.speed_reason_nopair,
        "SPEED.save" to Res.string.speed_save,
        "SPEED.temperature" to Res.string.speed_temperature,
        "SPEED.title" to Res.string.speed_title,
        "SPEED.value" to Res.string.speed_value,
        "STATS.average" to Res.string.stats_average,
        "STATS.best" to Res.string.stats_best,
        "STATS.faster" to Res.string.stats_faster,
        "STATS.hold" to Res.string.stats_hold,
        "STATS.holdLegend" to Res.string.stats_holdlegend,
        "STATS.holdSession" to Res.string.stats_holdsession,
        "STATS.range" to Res.string.stats_range,
        "STATS.same" to Res.string.stats_same,
        "STATS.slower" to Res.string.stats_slower,
        "STATS.source" to Res.string.stats_source,
        "STATS.speed" to Res.string.stats_speed,
        "STATS.steadier" to Res.string.stats_steadier,
        "STATS.title" to Res.string.stats_title,
        "STATS.typical" to Res.string.stats_typical,
        "STATS.usual" to Res.string.stats_usual,
        "STATUS.autoDisarmedByHeat" to Res.string.status_autodisarmedbyheat,
        "STATUS.autoTakeTooLong" to Res.string.status_autotaketoolong,
        "STATUS.backgroundSaveFailed" to Res.string.status_backgroundsavefailed,
        "STATUS.filling" to Res.string.status_filling,
        "STATUS.liveOnly" to Res.string.status_liveonly,
        "STATUS.noAthlete" to Res.string.status_noathlete,
        "STATUS.savedWithoutLayers" to Res.string.status_savedwithoutlayers,
        "STATUS.skeletonLiveOnly" to Res.string.status_skeletonliveonly,
        "STATUS.skeletonTooHot" to Res.string.status_skeletontoohot,
        "STATUS.skeletonTooHot.iPad" to Res.string.status_skeletontoohot_ipad,
        "STATUS.stalled" to Res.string.status_stalled,
        "STATUS.tooHot" to Res.string.status_toohot,
        "STATUS.tooHot.iPad" to Res.string.status_toohot_ipad,
        "ZOOM.label" to Res.string.zoom_label,
        "ZOOM.spoken" to Res.string.zoom_spoken,
    )

    // Aucune chaîne plurielle dans le catalogue: table vide.
    public val plurals: Map<String, PluralStringResource> = emptyMap()
}
