/*
 * Maps questionnaire answers to the icon and tint drawn beside them, using two overloads of icon,
 * one for social networks and one for sports. Each overload is a single when expression with no
 * else branch, so Kotlin requires every value of the answer type to have a branch. Adding a value
 * therefore stops the build until it is given a pair here. The functions keep no state and always
 * build a new AnswerIcon from a Material rounded icon and a Tints colour.
 */
package evvirel.videodelay.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.DirectionsBike
import androidx.compose.material.icons.automirrored.rounded.DirectionsRun
import androidx.compose.material.icons.rounded.Accessibility
import androidx.compose.material.icons.rounded.ChatBubble
import androidx.compose.material.icons.rounded.DownhillSkiing
import androidx.compose.material.icons.rounded.FitnessCenter
import androidx.compose.material.icons.rounded.GpsFixed
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Hiking
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pets
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.Pool
import androidx.compose.material.icons.rounded.Rowing
import androidx.compose.material.icons.rounded.SelfImprovement
import androidx.compose.material.icons.rounded.Skateboarding
import androidx.compose.material.icons.rounded.SmartDisplay
import androidx.compose.material.icons.rounded.Snowboarding
import androidx.compose.material.icons.rounded.SportsBaseball
import androidx.compose.material.icons.rounded.SportsBasketball
import androidx.compose.material.icons.rounded.SportsGolf
import androidx.compose.material.icons.rounded.SportsGymnastics
import androidx.compose.material.icons.rounded.SportsHandball
import androidx.compose.material.icons.rounded.SportsKabaddi
import androidx.compose.material.icons.rounded.SportsMartialArts
import androidx.compose.material.icons.rounded.SportsMma
import androidx.compose.material.icons.rounded.SportsRugby
import androidx.compose.material.icons.rounded.SportsScore
import androidx.compose.material.icons.rounded.SportsSoccer
import androidx.compose.material.icons.rounded.SportsTennis
import androidx.compose.material.icons.rounded.SportsVolleyball
import androidx.compose.material.icons.rounded.Surfing
import evvirel.videodelay.domain.SocialNetwork
import evvirel.videodelay.domain.Sport

// Icon and tint shown for each social network answer.
fun icon(network: SocialNetwork): AnswerIcon =
    when (network) {
        // Every network gets its own icon and its own tint, so within this overload the pair alone
        // tells the networks apart.
        SocialNetwork.instagram -> AnswerIcon(Icons.Rounded.PhotoCamera, Tints.pink)
        SocialNetwork.tiktok -> AnswerIcon(Icons.Rounded.MusicNote, Tints.cyan)
        SocialNetwork.facebook -> AnswerIcon(Icons.Rounded.Groups, Tints.blue)
        SocialNetwork.youtube -> AnswerIcon(Icons.Rounded.SmartDisplay, Tints.red)
        SocialNetwork.x -> AnswerIcon(Icons.Rounded.ChatBubble, Tints.gray)
    }

// Icon and tint shown for each sport answer.
fun icon(sport: Sport): AnswerIcon =
    when (sport) {
        // Unlike networks, sports reuse tints and sometimes icons. Football and rugby are both
        // green but keep different icons, so only the icon separates them.
        Sport.football -> AnswerIcon(Icons.Rounded.SportsSoccer, Tints.green)
        Sport.basketball -> AnswerIcon(Icons.Rounded.SportsBasketball, Tints.orange)
        Sport.volleyball -> AnswerIcon(Icons.Rounded.SportsVolleyball, Tints.yellow)
        Sport.rugby -> AnswerIcon(Icons.Rounded.SportsRugby, Tints.green)
        Sport.handball -> AnswerIcon(Icons.Rounded.SportsHandball, Tints.indigo)
        Sport.baseball -> AnswerIcon(Icons.Rounded.SportsBaseball, Tints.red)

        // AutoMirrored icons flip horizontally in right-to-left layouts, so the runner here and
        // the bike below face the reading direction; the other icons keep one orientation.
        Sport.running -> AnswerIcon(Icons.AutoMirrored.Rounded.DirectionsRun, Tints.orange)
        Sport.athletics -> AnswerIcon(Icons.Rounded.SportsScore, Tints.orange)

        // These four values share one branch, written with Kotlin's allowed trailing comma, so the
        // icon alone cannot tell these sports apart.
        Sport.tennis,
        Sport.badminton,
        Sport.tableTennis,
        Sport.squash,
        -> AnswerIcon(Icons.Rounded.SportsTennis, Tints.yellow)

        Sport.golf -> AnswerIcon(Icons.Rounded.SportsGolf, Tints.mint)
        Sport.cycling -> AnswerIcon(Icons.AutoMirrored.Rounded.DirectionsBike, Tints.teal)
        Sport.climbing -> AnswerIcon(Icons.Rounded.Hiking, Tints.brown)
        // Lifting and functional return the same icon and tint, so they look alike even though
        // they are separate branches.
        Sport.lifting -> AnswerIcon(Icons.Rounded.FitnessCenter, Tints.blue)
        Sport.functional -> AnswerIcon(Icons.Rounded.FitnessCenter, Tints.blue)
        Sport.yoga -> AnswerIcon(Icons.Rounded.SelfImprovement, Tints.purple)
        Sport.pilates -> AnswerIcon(Icons.Rounded.Accessibility, Tints.purple)
        Sport.gymnastics -> AnswerIcon(Icons.Rounded.SportsGymnastics, Tints.purple)
        // MusicNote is also the TikTok icon. Only the tint differs, pink here and cyan there, so
        // icons are not unique across the two overloads.
        Sport.dance -> AnswerIcon(Icons.Rounded.MusicNote, Tints.pink)
        Sport.swimming -> AnswerIcon(Icons.Rounded.Pool, Tints.cyan)
        Sport.rowing -> AnswerIcon(Icons.Rounded.Rowing, Tints.cyan)
        Sport.archery -> AnswerIcon(Icons.Rounded.GpsFixed, Tints.green)
        Sport.martialArts -> AnswerIcon(Icons.Rounded.SportsMartialArts, Tints.red)
        // Wrestling and fencing share both the SportsKabaddi icon and the red tint.
        Sport.wrestling -> AnswerIcon(Icons.Rounded.SportsKabaddi, Tints.red)
        Sport.fencing -> AnswerIcon(Icons.Rounded.SportsKabaddi, Tints.red)
        Sport.boxing -> AnswerIcon(Icons.Rounded.SportsMma, Tints.red)
        Sport.skiing -> AnswerIcon(Icons.Rounded.DownhillSkiing, Tints.cyan)
        Sport.snowboarding -> AnswerIcon(Icons.Rounded.Snowboarding, Tints.cyan)
        Sport.surfing -> AnswerIcon(Icons.Rounded.Surfing, Tints.teal)
        Sport.skateboarding -> AnswerIcon(Icons.Rounded.Skateboarding, Tints.indigo)
        Sport.riding -> AnswerIcon(Icons.Rounded.Pets, Tints.brown)
        // The catch-all answer uses the neutral MoreHoriz icon in gray, the same tint the x
        // network uses.
        Sport.other -> AnswerIcon(Icons.Rounded.MoreHoriz, Tints.gray)
    }
