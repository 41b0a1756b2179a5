-- FilmZ : tables de base et données de départ, à charger dans une base vide :
--   mysql -ufilmz -pfilmz filmz < schema.sql
-- Les tables d'une nouvelle collection sont créées par le programme depuis .config/create_collection.sql ;
-- celles de la première collection (Films, table `films`) sont ici, identiques à ce que ce fichier crée.

SET NAMES utf8mb4;

-- Collections : la table des films de la collection s'appelle `table`, ses tables de jonction
-- `table`acteurs, `table`genres, `table`origines et `table`realisateurs (52 caractères au plus pour
-- que `table`realisateurs tienne dans les 64 caractères d'un nom de table).
-- Une collection privée (prive=1) utilise r_acteurs, r_genres et r_realisateurs.
CREATE TABLE `collections` (
	`id_collection` INT NOT NULL AUTO_INCREMENT,
	`nom` VARCHAR(100) NOT NULL,
	`table` VARCHAR(52) NOT NULL,
	`prive` TINYINT(1) NOT NULL DEFAULT 0,
	PRIMARY KEY (`id_collection`),
	UNIQUE KEY (`nom`),
	UNIQUE KEY (`table`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Préférences : une seule ligne. web_default est l'un des sites de Plugins.liste()
-- (Allociné, DVDFR, CinemAsie, Cinéfil).
CREATE TABLE `preferences` (
	`id_preference` INT NOT NULL,
	`covers_path` VARCHAR(255) NOT NULL DEFAULT '',
	`default_collection` INT NOT NULL,
	`web_default` VARCHAR(50) NOT NULL DEFAULT '',
	`plugins_path` VARCHAR(255) NOT NULL DEFAULT '',
	PRIMARY KEY (`id_preference`),
	FOREIGN KEY (`default_collection`) REFERENCES `collections` (`id_collection`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Utilisateurs du contrôle parental : password contient SHA2(mot de passe, 256) en hexadécimal.
CREATE TABLE `users` (
	`login` VARCHAR(50) NOT NULL,
	`password` CHAR(64) NOT NULL,
	`mail` VARCHAR(255) NOT NULL DEFAULT '',
	`admin` TINYINT(1) NOT NULL DEFAULT 0,
	`auth` TINYINT(1) NOT NULL DEFAULT 0,
	`date` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	`last_connect` DATETIME NULL DEFAULT NULL,
	PRIMARY KEY (`login`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tables de valeurs : deux colonnes (clé auto-incrémentée, valeur), JoinClass.enregistrer insère
-- VALUES(null, 'valeur'). Les tables r_ servent aux collections privées.
-- La ligne d'id 1 (Inconnu) est la valeur UNKNOWN des réalisateurs, genres et origines.
CREATE TABLE `acteurs` (
	`id_acteur` INT NOT NULL AUTO_INCREMENT,
	`acteur` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id_acteur`),
	KEY (`acteur`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `r_acteurs` (
	`id_acteur` INT NOT NULL AUTO_INCREMENT,
	`acteur` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id_acteur`),
	KEY (`acteur`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `realisateurs` (
	`id_realisateur` INT NOT NULL AUTO_INCREMENT,
	`realisateur` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id_realisateur`),
	KEY (`realisateur`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `r_realisateurs` (
	`id_realisateur` INT NOT NULL AUTO_INCREMENT,
	`realisateur` VARCHAR(255) NOT NULL,
	PRIMARY KEY (`id_realisateur`),
	KEY (`realisateur`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `genres` (
	`id_genre` INT NOT NULL AUTO_INCREMENT,
	`genre` VARCHAR(100) NOT NULL,
	PRIMARY KEY (`id_genre`),
	KEY (`genre`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `r_genres` (
	`id_genre` INT NOT NULL AUTO_INCREMENT,
	`genre` VARCHAR(100) NOT NULL,
	PRIMARY KEY (`id_genre`),
	KEY (`genre`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `origines` (
	`id_origine` INT NOT NULL AUTO_INCREMENT,
	`origine` VARCHAR(100) NOT NULL,
	PRIMARY KEY (`id_origine`),
	KEY (`origine`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Noms de pays donnés par les sites web (web) et l'origine qui leur correspond ; lu par
-- Origine.loadWebRelation quand le nom n'est pas une origine, rempli par Origine.createRelation
-- (colonnes dans cet ordre). Supprimer une origine supprime ses correspondances.
CREATE TABLE `weborigins` (
	`web` VARCHAR(100) NOT NULL,
	`id_origine` INT NOT NULL,
	PRIMARY KEY (`web`),
	KEY (`id_origine`),
	FOREIGN KEY (`id_origine`) REFERENCES `origines` (`id_origine`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Première collection : ce que .config/create_collection.sql crée pour la table `films`
-- ({TABLE_NAME}=films, {ISRESTRICT} vide). La suppression d'un film supprime ses liens ; une
-- valeur liée à un film ne peut pas être supprimée (erreur 1451).
CREATE TABLE `films` (
	`id_film` INT NOT NULL,
	`titre` VARCHAR(255) NOT NULL,
	`sous_titre` VARCHAR(255) NOT NULL DEFAULT '',
	`annee` INT NOT NULL DEFAULT 0,
	`resume` TEXT NOT NULL,
	`duree` INT NOT NULL DEFAULT 0,
	`cd` INT NOT NULL DEFAULT 1,
	PRIMARY KEY (`id_film`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `filmsacteurs` (
	`id_film` INT NOT NULL,
	`id_acteur` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_acteur`),
	KEY (`id_acteur`),
	FOREIGN KEY (`id_film`) REFERENCES `films` (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_acteur`) REFERENCES `acteurs` (`id_acteur`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `filmsgenres` (
	`id_film` INT NOT NULL,
	`id_genre` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_genre`),
	KEY (`id_genre`),
	FOREIGN KEY (`id_film`) REFERENCES `films` (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_genre`) REFERENCES `genres` (`id_genre`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `filmsorigines` (
	`id_film` INT NOT NULL,
	`id_origine` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_origine`),
	KEY (`id_origine`),
	FOREIGN KEY (`id_film`) REFERENCES `films` (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_origine`) REFERENCES `origines` (`id_origine`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `filmsrealisateurs` (
	`id_film` INT NOT NULL,
	`id_realisateur` INT NOT NULL,
	PRIMARY KEY (`id_film`, `id_realisateur`),
	KEY (`id_realisateur`),
	FOREIGN KEY (`id_film`) REFERENCES `films` (`id_film`) ON DELETE CASCADE,
	FOREIGN KEY (`id_realisateur`) REFERENCES `realisateurs` (`id_realisateur`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- * * * D O N N É E S   D E   D É P A R T * * *

INSERT INTO `collections` (`id_collection`, `nom`, `table`, `prive`) VALUES
	(1, 'Films', 'films', 0);

INSERT INTO `preferences` (`id_preference`, `covers_path`, `default_collection`, `web_default`, `plugins_path`) VALUES
	(1, 'covers', 1, 'Allociné', 'plugins');

-- Mot de passe : admin
INSERT INTO `users` (`login`, `password`, `mail`, `admin`, `auth`) VALUES
	('admin', SHA2('admin', 256), 'admin@localhost', 1, 1);

INSERT INTO `realisateurs` (`id_realisateur`, `realisateur`) VALUES
	(1, 'Inconnu'),
	(2, 'Jean-Pierre Jeunet'),
	(3, 'Hayao Miyazaki'),
	(4, 'Ridley Scott');

INSERT INTO `r_realisateurs` (`id_realisateur`, `realisateur`) VALUES
	(1, 'Inconnu');

-- Les mêmes genres, avec les mêmes id, pour les collections privées.
INSERT INTO `genres` (`id_genre`, `genre`) VALUES
	(1, 'Inconnu'),
	(2, 'Action'),
	(3, 'Animation'),
	(4, 'Aventure'),
	(5, 'Comédie'),
	(6, 'Documentaire'),
	(7, 'Drame'),
	(8, 'Fantastique'),
	(9, 'Horreur'),
	(10, 'Policier'),
	(11, 'Science-fiction'),
	(12, 'Thriller'),
	(13, 'Western');

INSERT INTO `r_genres` (`id_genre`, `genre`) SELECT `id_genre`, `genre` FROM `genres`;

INSERT INTO `origines` (`id_origine`, `origine`) VALUES
	(1, 'Inconnu'),
	(2, 'France'),
	(3, 'Etats-Unis'),
	(4, 'Royaume-Uni'),
	(5, 'Japon'),
	(6, 'Italie'),
	(7, 'Allemagne'),
	(8, 'Belgique'),
	(9, 'Espagne'),
	(10, 'Canada'),
	(11, 'Hong Kong'),
	(12, 'Chine'),
	(13, 'Corée du Sud');

-- Allociné donne des adjectifs (« français , belge »), les autres sites des noms de pays.
INSERT INTO `weborigins` (`web`, `id_origine`) VALUES
	('français', 2),
	('américain', 3),
	('USA', 3),
	('U.S.A.', 3),
	('britannique', 4),
	('Grande-Bretagne', 4),
	('UK', 4),
	('japonais', 5),
	('italien', 6),
	('allemand', 7),
	('belge', 8),
	('espagnol', 9),
	('canadien', 10),
	('hongkongais', 11),
	('chinois', 12),
	('sud-coréen', 13),
	('Corée', 13);

INSERT INTO `acteurs` (`id_acteur`, `acteur`) VALUES
	(1, 'Audrey Tautou'),
	(2, 'Mathieu Kassovitz'),
	(3, 'Rumi Hiiragi'),
	(4, 'Miyu Irino'),
	(5, 'Sigourney Weaver'),
	(6, 'Tom Skerritt');

INSERT INTO `films` (`id_film`, `titre`, `sous_titre`, `annee`, `resume`, `duree`, `cd`) VALUES
	(1, 'Le Fabuleux Destin d\'Amélie Poulain', '', 2001,
		'À Montmartre, une jeune serveuse décide de faire le bonheur des gens qui l\'entourent.', 122, 1),
	(2, 'Le Voyage de Chihiro', 'Sen to Chihiro no kamikakushi', 2001,
		'Une fillette se retrouve prisonnière d\'un monde peuplé d\'esprits et doit y travailler pour sauver ses parents.', 125, 1),
	(3, 'Alien', 'Le Huitième Passager', 1979,
		'L\'équipage d\'un cargo spatial recueille à son bord une créature hostile.', 117, 1);

INSERT INTO `filmsrealisateurs` (`id_film`, `id_realisateur`) VALUES
	(1, 2),
	(2, 3),
	(3, 4);

INSERT INTO `filmsgenres` (`id_film`, `id_genre`) VALUES
	(1, 5),
	(2, 3),
	(2, 8),
	(3, 9),
	(3, 11);

INSERT INTO `filmsorigines` (`id_film`, `id_origine`) VALUES
	(1, 2),
	(2, 5),
	(3, 3),
	(3, 4);

INSERT INTO `filmsacteurs` (`id_film`, `id_acteur`) VALUES
	(1, 1),
	(1, 2),
	(2, 3),
	(2, 4),
	(3, 5),
	(3, 6);
